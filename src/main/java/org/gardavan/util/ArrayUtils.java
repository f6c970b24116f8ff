package org.gardavan.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ArrayUtils {

    /**
     * Returns count elements taken from distinct positions of list, in random order. The list
     * itself is left unchanged.
     */
    public static <T> List<T> getRandomList(List<T> list, int count) {
        List<T> shuffled = new ArrayList<T>(list);
        Collections.shuffle(shuffled);
        return new ArrayList<T>(shuffled.subList(0, count));
    }
}
