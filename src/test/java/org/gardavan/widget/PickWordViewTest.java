/*
 * Tests PickWordView through its child views only. cells() reads child 1 as a table of rows of
 * cells, letter() reads each cell's child 1 as a TextView, and tap() clicks a cell for each wanted
 * letter. The listener records each callback as a string in events, so each test checks the exact
 * order of add, fail and match calls.
 */
package org.gardavan.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PickWordViewTest {

    private final List<String> events = new ArrayList<String>();
    private final PickWordView view = new PickWordView(RuntimeEnvironment.getApplication());

    /** The letters of the grid of suggestions, row after row ("" for a cell already used). */
    private List<View> cells() {
        List<View> cells = new ArrayList<View>();
        ViewGroup table = (ViewGroup) view.getChildAt(1);
        for (int row = 0; row < table.getChildCount(); row++)
            for (int col = 0; col < ((ViewGroup) table.getChildAt(row)).getChildCount(); col++)
                cells.add(((ViewGroup) table.getChildAt(row)).getChildAt(col));
        return cells;
    }

    private static String letter(View cell) {
        return ((TextView) ((ViewGroup) cell).getChildAt(1)).getText().toString();
    }

    private void tap(String letters) {
        for (char c : letters.toCharArray())
            for (View cell : cells())
                if (letter(cell).equals(String.valueOf(c))) {
                    cell.performClick();
                    // Only the first cell showing the letter is clicked, so a letter is tapped
                    // once even when the grid shows it in several cells.
                    break;
                }
    }

    @Test
    public void tappingTheLettersInOrderMatchesTheWordAndAWrongOrderFails() {
        view.setOnPickWordListener(new PickWordView.OnPickWordListener() {
            public void onAddLetter() { events.add("add"); }
            public void onRemoveLetter() { events.add("remove"); }
            public void onTryFail() { events.add("fail"); }
            public void onMatchWord() { events.add("match"); }
        });

        assertTrue(view.initBoard("CAT", 4, 3));
        assertEquals(12, cells().size());
        StringBuilder grid = new StringBuilder();
        for (View cell : cells())
            grid.append(letter(cell));
        // Each lookahead requires one of C, A and T somewhere in the grid, and the class then
        // allows exactly 12 upper-case letters; the grid text is the failure message.
        assertTrue(grid.toString(), grid.toString().matches("(?=.*C)(?=.*A)(?=.*T)[A-Z]{12}"));
        tap("CAT");
        assertEquals(Arrays.asList("add", "add", "add", "match"), events);

        events.clear();
        // The board is initialized again before the wrong order is tried; TAC still gets an add
        // for each of its three letters, and the fail comes only after the third.
        assertTrue(view.initBoard("CAT", 4, 3));
        tap("TAC");
        assertEquals(Arrays.asList("add", "add", "add", "fail"), events);
    }

    @Test
    public void aWordLongerThanTheColumnsIsRefused() {
        assertFalse(view.initBoard("HORSE", 4, 3));
        // A refused word leaves the view with no children, not even the grid.
        assertEquals(0, view.getChildCount());
    }
}
