package ir.lorritor.dastoor.util;

public class PersianReshape {

	/**
	 * Brings Persian and Arabic-Indic digits to ASCII digits, as the index holds them; every other
	 * character, query syntax included, is left alone.
	 */
	public static String convertNumericChars(String text) {
		if (text == null)
			return null;
		StringBuilder builder = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c >= '\u06F0' && c <= '\u06F9')
				c = (char) ('0' + c - '\u06F0');
			else if (c >= '\u0660' && c <= '\u0669')
				c = (char) ('0' + c - '\u0660');
			builder.append(c);
		}
		return builder.toString();
	}

	/**
	 * Prepares Persian text for a browser, which shapes and orders the letters itself: Arabic
	 * letter forms that Persian writes differently become their Persian forms.
	 */
	public static String reshape_browser(String text) {
		if (text == null)
			return null;
		return text.replace('\u064A', '\u06CC').replace('\u0649', '\u06CC').replace('\u0643', '\u06A9');
	}
}
