package org.gardavan.util;

public class StringUtils {

	/**
	 * True for null or a sequence of length 0.
	 */
	public static boolean isEmpty(CharSequence text) {
		return text == null || text.length() == 0;
	}
}
