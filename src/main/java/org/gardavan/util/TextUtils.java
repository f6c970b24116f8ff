/*
 * Text helpers for Persian/Arabic-aware search and display. They make equivalent letters, joiners
 * and marks compare equal, switch digits between Latin and Persian forms by text direction, and
 * group thousands in amounts. findString compares characters through ignoreSearchCharacter, and
 * findStringAndHighlight calls it repeatedly and can trim the result to an excerpt around the
 * highlights.
 */
package org.gardavan.util;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.util.Pair;

import java.text.BreakIterator;
import java.text.DecimalFormat;
import java.text.Normalizer;
import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.mutable.MutableInt;

public class TextUtils {

    public static int BIDI_UNDEFINED = 0;
    public static int BIDI_LTR = 1;
    public static int BIDI_RTL = -1;

    public static int MAX_FIND_LENGTH = 200;

    private static char DIGIT_ZERO = '0';
    private static char DIGIT_NINE = '9';

    private static char PERSIAN_INDIC_DIGIT_ZERO = '\u06F0';
    private static char ARABIC_INDIC_DIGIT_ZERO  = '\u0660';

    /**
     * Parallel tables of equal length: a character at index i of FARSI_SENSITIVE is replaced by
     * the character at index i of FARSI_IGNORE, so both must be edited together and stay aligned.
     */
    private static String FARSI_IGNORE    = "\u0627\u0627\u0627\u064A\u064A\u064A\u0647\u0648\u0643";
    private static String FARSI_SENSITIVE = "\u0622\u0623\u0625\u0626\u0649\u06CC\u0629\u0624\u06A9";
    private static int HIGHLIGHT_WORD_THRESHOLD = 3;

    /**
     * Space-like characters, including a plain space, that search treats as one ordinary space.
     */
    private static String SEMISPACE = " \u200C\u200E\u200F";
    private static Character SPACE = ' ';

    private static String SEARCH_SENSITIVE = FARSI_SENSITIVE + SEMISPACE;

    /**
     * Groups thousands with commas and shows no fraction digits, so 1234567 becomes "1,234,567".
     */
    private static DecimalFormat currencyFormat = new DecimalFormat("#,###");

    /**
     * NFD splits precomposed characters into a base plus combining marks, then every character in
     * the nonspacing-mark category is dropped, Arabic-script marks included.
     */
    public static String removeNoneSpacingMarks(String text) {
        String nfdNormalizedString = Normalizer.normalize(
                text,
                Normalizer.Form.NFD
        );
        Pattern pattern = Pattern.compile("\\p{Mn}");
        return pattern.matcher(nfdNormalizedString).replaceAll("");
    }

    /**
     * Only marks in the Combining Diacritical Marks block (U+0300 to U+036F) are stripped, so
     * Arabic-script marks survive.
     */
    public static String removeAccents(String text) {
        String nfdNormalizedString = Normalizer.normalize(
                text,
                Normalizer.Form.NFD
        );
        Pattern pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
        return pattern.matcher(nfdNormalizedString).replaceAll("");
    }

    public static String removeSubscriptAlef(String text) {
        return text != null ? text.replace("\u0670","") : null;
    }

    public static String removeRightToLeftMark(String text) {
        return text != null ? text.replace("\u200F","\u200C") : null;
    }

	public static String removeSemiSpaces(String text) {
        // The set is wrapped in brackets as a regex character class, so each of its characters
        // becomes one space.
        return text != null ? text.replaceAll("[" + SEMISPACE + "]", " ") : null;
    }

    public static String unifyArrabicAndPersian( String text ) {
        if( text != null ) {

            char[] a = text.toCharArray();
            int len = a.length;
            for (int i = 0; i < len; i++) {
				int index = FARSI_SENSITIVE.indexOf(a[i]);
                if (index >= 0 )
                    a[i] = FARSI_IGNORE.charAt(index);
            }
            return String.valueOf(a);
        }
        else
            return null;
    }

    public static String unifySearchString( String search, boolean persianDigit ) {
        // Lowercasing and letter unification happen only when persianDigit is true; semi-spaces
        // are replaced in both cases.
        return search != null ? removeSemiSpaces(persianDigit ? unifyArrabicAndPersian(search.toLowerCase()) : search) : null;
    }

    public static char ignoreSearchCharacter(char c) {
        // Lowercasing only serves the table lookup; a character matching neither table keeps its
        // original case.
        int index = FARSI_SENSITIVE.indexOf(Character.toLowerCase(c));
        if( index >= 0 )
            return FARSI_IGNORE.charAt(index);
        if( SEMISPACE.indexOf(c) >= 0 )
            return SPACE;
        return c;
    }

    /**
     * Collapses Java's directionality classes into strong LTR, strong RTL, or BIDI_UNDEFINED for
     * digits, spaces, punctuation and other weak or neutral characters.
     */
    public static int getBidi(char c) {
        byte direction = Character.getDirectionality(c);
        switch (direction)
        {
            case Character.DIRECTIONALITY_LEFT_TO_RIGHT:
            case Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING:
            case Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE: return BIDI_LTR;
            case Character.DIRECTIONALITY_RIGHT_TO_LEFT:
            case Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC:
            case Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING:
            case Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE: return BIDI_RTL;
            default: return BIDI_UNDEFINED;
        }
    }



    public static String reshapeToEnglish(String text) {
        char[] a = text.toCharArray();
        StringBuffer sb = new StringBuffer();
        for (char c : a) {
            // Both digit sets occupy ten consecutive code points, so the offset from their zero
            // maps straight onto '0' to '9'.
            if( c >= PERSIAN_INDIC_DIGIT_ZERO && c <= PERSIAN_INDIC_DIGIT_ZERO + 9 )
                c = (char) (DIGIT_ZERO + (c - PERSIAN_INDIC_DIGIT_ZERO));
            else if( c >= ARABIC_INDIC_DIGIT_ZERO && c <= ARABIC_INDIC_DIGIT_ZERO  + 9 )
                c = (char) (DIGIT_ZERO + (c - ARABIC_INDIC_DIGIT_ZERO));
            sb.append(c);
        }
        return sb.toString();
    }

    public static char reshapeToPersianDigit( char c ){
        if( c >= DIGIT_ZERO && c <= DIGIT_NINE )
            return (char) (PERSIAN_INDIC_DIGIT_ZERO + (c - DIGIT_ZERO));
        else
            return c;
    }

    /**
     * Digits are converted only while the last strong character seen was right-to-left, starting
     * from the given bidi. Digits never change that state, so an Arabic letter followed by "12"
     * yields Persian digits, while a Latin letter before "12" keeps them Latin.
     */
    public static String reshapeToPersianDigit( String text, int bidi ){
        try{
            char[] a = text.toCharArray();
            StringBuffer sb = new StringBuffer();
            for (char c : a) {
                sb.append(bidi == BIDI_RTL ? reshapeToPersianDigit(c) : c);
                int current_bidi = getBidi(c);
                if( current_bidi != BIDI_UNDEFINED )
                    bidi = current_bidi;
            }
            return sb.toString();
        } catch( Exception ex ) {
            return text;
        }
    }

    /**
     * The direction state is read from and written back to bidi, so consecutive calls on pieces of
     * one text continue from the direction reached at the end of the previous piece.
     */
    public static String reshapeToPersianDigit( String text, MutableInt bidi ){
        char[] a = text.toCharArray();
        StringBuffer sb = new StringBuffer();
        for (char c : a) {
            sb.append(bidi.getValue() == BIDI_RTL ? reshapeToPersianDigit(c) : c);
            int current_bidi = getBidi(c);
            if( current_bidi != BIDI_UNDEFINED )
                bidi.setValue(current_bidi);
        }
        return sb.toString();
    }

    public static synchronized DecimalFormat getCurrencyFormat() {
        return currencyFormat;
    }

    public static String formatCurrency( double price ) {
        return currencyFormat.format(price);
    }

    /**
     * A whole-number string such as "1500" becomes "1,500". A string Long.valueOf rejects, such as
     * "12.5", reaches format(Object), which rejects a String, so the text is returned as given.
     */
    public static String formatCurrency( String price ) {
        try {
            return currencyFormat.format(Long.valueOf(price));
        } catch (Exception ex) {}
        try{
            return currencyFormat.format(price);
        } catch (Exception ex) {}
        return price;
    }

    /**
     * Strips every span of the given type across the whole text from the passed object itself and
     * returns that same object.
     */
    public static <T> Spannable removeSpans(Spannable text, Class<T> kind) {
        for (Object span : text.getSpans(0, text.length(), kind)) {
            text.removeSpan(span);
        }

        return text;
    }

    /**
     * Returns the half-open range of the first match at or after startPosition, or (0, 0) when
     * none, which callers detect because end does not exceed start. Pop-directional-format
     * characters in text are skipped, so they may sit inside a match. Example: text "aab", find
     * "ab" matches 'a' at 0, fails at 1, restarts, and returns (1, 3).
     */
    public static Pair<Integer, Integer> findString(CharSequence text, String find, int startPosition) {
        if( StringUtils.isEmpty(text) || StringUtils.isEmpty(find) )
            return new Pair<Integer, Integer>(0, 0);

        int start = -1;
        int textLength = text.length();
        int findLength = find.length();

        // The bound is inclusive so a match ending at the last character is reported on the extra
        // pass.
        for( int position = startPosition, index = 0; position <= textLength; position++ ) {
            if( index >= findLength ) {
                // include trailing pop-directional-format characters in the match
                while( position < textLength && Character.getDirectionality(text.charAt(position)) == Character.DIRECTIONALITY_POP_DIRECTIONAL_FORMAT )
                    position++;
                return new Pair<Integer, Integer>(start, position);
            }
            if( position >= textLength )
                break;
            Character c = text.charAt(position);
            if( Character.getDirectionality(c) == Character.DIRECTIONALITY_POP_DIRECTIONAL_FORMAT )
                continue;
            if( ignoreSearchCharacter(c) == ignoreSearchCharacter(find.charAt(index)) ) {
                if( index == 0 )
                    start = position;
                index++;
                continue;
            }
            // restart the search right after the start of the failed partial match
            if( index > 0 )
                position = start;
            index = 0;
        }
        return new Pair<Integer, Integer>(0, 0);
    }

    public static CharSequence findStringAndHighlight(CharSequence text, String find, int color) {
        return findStringAndHighlight(text, find, color,-1);
    }

    /**
     * Each search starts at the end of the previous match, so highlights never overlap.
     */
    public static CharSequence findStringAndHighlight(CharSequence text, String find, int color, int max_find_length) {
        int oldStart = 0;
        SpannableStringBuilder stringBuilder = SpannableStringBuilder.valueOf(text);
        while( true ) {
            Pair<Integer, Integer> found = findString(text, find, oldStart);

            if (found.second > found.first) {
                // SPAN_EXCLUSIVE_INCLUSIVE lets text inserted right at the range's end take the
                // highlight too.
                stringBuilder.setSpan(new HighlightSpan(color), found.first, found.second, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                oldStart = found.second;
            } else
                break;
        }
        if( max_find_length > 0 && stringBuilder.length() > max_find_length ) {
            SpannableStringBuilder excerpt = new SpannableStringBuilder();
            BreakIterator wordInstance = BreakIterator.getWordInstance(new Locale("ar-AE"));
            wordInstance.setText(stringBuilder.toString());
            oldStart = 0;
            int end = 0;
            for( HighlightSpan span : stringBuilder.getSpans(0, stringBuilder.length(), HighlightSpan.class) ) {
                int start = stringBuilder.getSpanStart(span);
                int sw = 0;
                // Context extends back by up to HIGHLIGHT_WORD_THRESHOLD word-break boundaries,
                // but never before oldStart, the end of what the excerpt already covers, so no
                // text is copied twice.
                if( start > oldStart ) {
                    int boundary;
                    int word_start = start;
                    for( ; sw < HIGHLIGHT_WORD_THRESHOLD ; sw++ ) {
                        boundary = wordInstance.preceding(word_start);
                        if( boundary != BreakIterator.DONE && boundary >= oldStart )
                            word_start = boundary;
                        else
                            break;

                    }
                    start = word_start;
                }
                else
                    start = oldStart;
                sw = 0;
                int word_end = stringBuilder.getSpanEnd(span);
                // Context after the highlight extends forward by up to the same number of
                // boundaries, stopping at the text's end.
                while( sw < HIGHLIGHT_WORD_THRESHOLD )
                    if( (end = wordInstance.following(word_end)) != BreakIterator.DONE ) {
                        word_end = end;
                        sw++;
                    }
                    else
                        break;

                end = word_end;
                if( end > start ) {
                    if( excerpt.length() >= 0 && start > oldStart )
                        excerpt.append(" ... ");
                    int bookmark = excerpt.length();
                    excerpt.append(stringBuilder, start, end);
                    // Spans are copied separately because excerpt offsets differ from the source;
                    // bookmark marks where this segment begins.
                    android.text.TextUtils.copySpansFrom(stringBuilder, start, end, HighlightSpan.class, excerpt, bookmark);
                }
                oldStart = end;
            }
            // The tail budget is max_find_length minus what the excerpt already holds.
            int length = max_find_length - excerpt.length();
            // Example: max_find_length 50, excerpt 30, text 200, oldStart 120 gives a budget of
            // 20. The 80 remaining characters exceed it, so " ... " is added and the tail starts
            // at the first word boundary after offset 180.
            if( stringBuilder.length() - oldStart > length )
                excerpt.append(" ... ");
            else
                length = stringBuilder.length() - oldStart;
            if( length > 0 ) {
                if( (end = wordInstance.following(stringBuilder.length() - length)) != BreakIterator.DONE )
                    excerpt.append(stringBuilder, end, stringBuilder.length());
                else
                    excerpt.append(stringBuilder, oldStart, stringBuilder.length());
            }
            return excerpt;
        }
        return stringBuilder;
    }

    /**
     * A private subclass lets the excerpt code select only highlights added here, ignoring any
     * BackgroundColorSpan already on the text.
     */
    private static class HighlightSpan extends BackgroundColorSpan {
        public HighlightSpan( int color ) {
            super(color);
        }
    }
}
