/*
 * Checks Persian text helpers: digit conversion by text direction, search that treats Arabic and
 * Persian letter forms and semi-spaces as equal, highlighting of every match, the font span from
 * UiUtils, and ArrayUtils.getRandomList. Every expected offset and string is traced by hand from
 * the literals.
 */
package org.gardavan.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.BackgroundColorSpan;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.gardavan.text.FontManager;
import org.gardavan.text.style.TypefaceSpanEx;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ir.lorritor.dastoor.util.UiUtils;

@RunWith(RobolectricTestRunner.class)
public class PersianTextUtilsTest {

    @Test
    public void convertsDigitsFindsTextAcrossLetterVariantsAndHighlightsIt() {
        // ASCII 1 and 2 become U+06F1 and U+06F2.
        assertEquals("ماده \u06F1\u06F2 قانون", TextUtils.reshapeToPersianDigit("ماده 12 قانون", TextUtils.BIDI_RTL));
        // Both Persian digits and Arabic-Indic digits (U+0663, U+0664) turn back into ASCII.
        assertEquals("ماده 12 و 34", TextUtils.reshapeToEnglish("ماده \u06F1\u06F2 و \u0663\u0664"));

        // Arabic yeh and kaf in the text, Persian ones in the search
        String text = "حكم قاضي و حكم دادگاه";
        // Results are a start index and an exclusive end: the first word covers 0 to 3.
        assertEquals(new Pair<Integer, Integer>(0, 3), TextUtils.findString(text, "حکم", 0));
        assertEquals(new Pair<Integer, Integer>(4, 8), TextUtils.findString(text, "قاضی", 0));
        // A word that is not in the text gives (0, 0).
        assertEquals(new Pair<Integer, Integer>(0, 0), TextUtils.findString(text, "وکیل", 0));

        // Every occurrence is highlighted: after the first word, a space, the next word (4 to 8),
        // a space, a one-letter word and a space, the second occurrence spans 11 to 14.
        Spanned highlighted = (Spanned) TextUtils.findStringAndHighlight(text, "حکم", Color.YELLOW);
        BackgroundColorSpan[] spans = highlighted.getSpans(0, highlighted.length(), BackgroundColorSpan.class);
        assertEquals(2, spans.length);
        assertEquals(Color.YELLOW, spans[0].getBackgroundColor());
        assertEquals(11, highlighted.getSpanStart(spans[1]));
        assertEquals(14, highlighted.getSpanEnd(spans[1]));
    }

    @Test
    public void setStyleToTextSpansTheTextWithTheFont() {
        // The text has 5 + 1 + 4 = 10 characters, all covered by a single span.
        Spanned styled = (Spanned) UiUtils.setStyleToText("قانون مدنی", UiUtils.FontType.DEFAULT);

        TypefaceSpanEx[] spans = styled.getSpans(0, styled.length(), TypefaceSpanEx.class);
        assertEquals(1, spans.length);
        assertEquals(0, styled.getSpanStart(spans[0]));
        assertEquals(10, styled.getSpanEnd(spans[0]));
        TextPaint paint = new TextPaint();
        spans[0].updateDrawState(paint);
        // assertSame requires the span to use the very typeface object that FontManager returns
        // for this asset.
        assertSame(FontManager.getInstance().getFontFromAsset("fonts/IRAN_Sans.ttf"), paint.getTypeface());
    }

    @Test
    public void digitsFollowTheDirectionOfTheTextBeforeThem() {
        // Under RTL, the leading 1 and the 3 after the Arabic letter become Persian, while the 2
        // after "abc" stays Latin.
        assertEquals("\u06F1 abc 2 \u0628 \u06F3", TextUtils.reshapeToPersianDigit("1 abc 2 \u0628 3", TextUtils.BIDI_RTL));
        // Under LTR, the leading 1 stays Latin, but the 2 after the Arabic letter becomes Persian.
        assertEquals("1 \u0628 \u06F2", TextUtils.reshapeToPersianDigit("1 \u0628 2", TextUtils.BIDI_LTR));
    }

    @Test
    public void searchStringsIgnoreSemiSpacesAndLetterVariants() {
        // The zero-width non-joiner U+200C becomes a plain space.
        assertEquals("می شود", TextUtils.removeSemiSpaces("می\u200Cشود"));
        // Besides the space, the Persian yeh turns into the Arabic yeh.
        assertEquals("مي شود", TextUtils.unifySearchString("می\u200Cشود", true));
        // The match covers all six characters of the original text, including the non-joiner.
        assertEquals(new Pair<Integer, Integer>(0, 6), TextUtils.findString("می\u200Cشود", "می شود", 0));
    }

    @Test
    public void getRandomListTakesDistinctPositionsAndLeavesTheListAlone() {
        // Arrays.asList gives a fixed-size list, and the copy proves that its order is left
        // unchanged.
        List<Integer> list = Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 8, 9);
        List<Integer> copy = new ArrayList<Integer>(list);

        List<Integer> random = ArrayUtils.getRandomList(list, 4);

        assertEquals(4, random.size());
        assertEquals(4, new HashSet<Integer>(random).size());
        assertTrue(list.containsAll(random));
        assertEquals(copy, list);
    }
}
