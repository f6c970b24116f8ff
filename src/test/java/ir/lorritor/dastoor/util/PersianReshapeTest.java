/*
 * Tests PersianReshape.convertNumericChars.
 */
package ir.lorritor.dastoor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class PersianReshapeTest {

    @Test
    public void convertNumericCharsBringsPersianAndArabicIndicDigitsToAsciiAndKeepsQuerySyntax() {
        assertEquals("ماده 0123456789", PersianReshape.convertNumericChars("ماده ۰۱۲۳۴۵۶۷۸۹"));
        assertEquals("0123456789", PersianReshape.convertNumericChars("٠١٢٣٤٥٦٧٨٩"));
        // Only the digits change; quotes, ~, AND, +, -, brackets, ^ and * stay as they were.
        assertEquals("\"اصل 19\"~2 AND +ملت -قوم [1350 TO 1360] دیه^2 مال*",
                PersianReshape.convertNumericChars("\"اصل ۱۹\"~۲ AND +ملت -قوم [١٣٥٠ TO ۱۳۶۰] دیه^2 مال*"));
        // A null input gives null back.
        assertNull(PersianReshape.convertNumericChars(null));
    }
}
