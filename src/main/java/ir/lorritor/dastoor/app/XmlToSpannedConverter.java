/*
 * Parses law text markup with the TagSoup HTML parser, acting as a SAX ContentHandler, and builds
 * a styled SpannableStringBuilder. startElement starts a new line for paragraphs, breaks and
 * headings and leaves a zero-length String span named after the tag at the current end. For
 * footnote, link and full-law elements it also appends text covered by an image span or a
 * hyperlink span. endElement removes the latest tag marker and, if the marker names the closing
 * element and encloses text, applies that tag's style from textStyles. characters collapses
 * whitespace, and all appended text passes through normalizeText, whose digit direction state
 * resets at each new line.
 */
package ir.lorritor.dastoor.app;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;

import ir.lorritor.dastoor.R;
import ir.lorritor.dastoor.view.LinkableTextView;
import ir.lorritor.dastoor.view.ResizeImageSpan;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.mutable.MutableInt;
import org.ccil.cowan.tagsoup.HTMLSchema;
import org.ccil.cowan.tagsoup.Parser;
import org.gardavan.app.GardaVanApplication;
import org.gardavan.text.style.CompoundCharacterStyle;
import org.gardavan.util.TextUtils;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;

class XmlToSpannedConverter implements ContentHandler {

    public static final String ATTRIBUTE_INDEX = "index";
    public static final String ATTRIBUTE_IDS = "ids";
    public static final String ATTRIBUTE_ID = "id";
    public static final String ATTRIBUTE_LAW_ID = "law_id";
    public static final String TAG_PAVARAQI = "pavaraqi";
    public static final String TAG_LINK = "link";
    public static final String TAG_FULL_LAW = "fulllaw";
    public static final String TAG_PARAGRAPH = "p";
    public static final String TAG_H1 = "h1";
    public static final String TAG_H2 = "h2";
    public static final String TAG_H3 = "h3";
    public static final String TAG_H4 = "h4";
    public static final String TAG_H5 = "h5";
    public static final String TAG_H6 = "h6";
    public static final String TAG_BR = "br";
    public static final String TAG_BOLD = "bold";


    /**
     * Keeps the schema in a nested class, so it is created once, when a constructor first uses it,
     * and shared by all converters.
     */
    private static class HtmlParser {
        private static final HTMLSchema schema = new HTMLSchema();
    }

    private Reader mReader;
    private SpannableStringBuilder mContent;
    private XMLReader mXmlReader;
    /**
     * Direction state shared by the normalizeText calls of one conversion; handleP resets it to
     * right-to-left.
     */
    private MutableInt mBidi;

    private static final int BASE_PRIORITY = 0x10000;
    private int tagPriority;

    /**
     * Each call adds 0x10000, one step in the Spanned priority bits, which start at bit 16. The
     * first call returns 0x10000 and the second 0x20000, so spans set later in a conversion get
     * higher priority.
     */
    public int getPriority() {
        tagPriority += BASE_PRIORITY;
        return tagPriority;
    }

    /**
     * Maps a tag name to its style and is filled by the static initializer; applySpan styles only
     * the tags found here.
     */
    public final static HashMap<String, CharacterStyle> textStyles;

    public XmlToSpannedConverter(Reader reader) {

        mReader = reader;
        mContent = new SpannableStringBuilder();
        mXmlReader = new Parser();

        try {
            mXmlReader.setProperty(Parser.schemaProperty, HtmlParser.schema);

        } catch (SAXNotRecognizedException e) {
            // Should not happen.
            throw new RuntimeException(e);
        } catch (SAXNotSupportedException e) {
            // Should not happen.
            throw new RuntimeException(e);
        }
    }

    /**
     * Resets the builder, the priority counter and the direction state before parsing. Returns the
     * converter's own builder, so a later convert call clears text handed out earlier. Parse and
     * IO errors are rethrown as RuntimeException.
     */
    public Spanned convert() {

        mXmlReader.setContentHandler(this);
        try {
            mContent.clear();
            tagPriority = 0;
            mBidi = new MutableInt();
            mXmlReader.parse(new InputSource(mReader));
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (SAXException e) {
            throw new RuntimeException(e);
        }

        return mContent;
    }

    @Override
    public void setDocumentLocator(Locator locator) {
    }

    @Override
    public void startDocument() throws SAXException {
    }

    @Override
    public void endDocument() throws SAXException {
    }

    @Override
    public void startPrefixMapping(String prefix, String uri) throws SAXException {
    }

    @Override
    public void endPrefixMapping(String prefix) throws SAXException {
    }

    @Override
    public void startElement(String ns, String lName, String qName, Attributes attrs) throws SAXException {

        String el = lName.toLowerCase();

        if (el.equals(TAG_PARAGRAPH) || el.equals(TAG_BR)) {
            handleP();

        } else if (el.equals(TAG_H1) ||
                el.equals(TAG_H2) ||
                el.equals(TAG_H3) ||
                el.equals(TAG_H4) ||
                el.equals(TAG_H5) ||
                el.equals(TAG_H6)) {

            handleP();

        }

        int len = mContent.length();
        // SPAN_MARK_MARK keeps this zero-length marker at the element's start while text is
        // appended after it; endElement reads its start as the beginning of the element's content.
        mContent.setSpan(el, len, len, Spannable.SPAN_MARK_MARK);

        if (el.equals(TAG_PARAGRAPH)) {
            String idString = attrs.getValue(ATTRIBUTE_ID);

            // Nothing has been appended since len, so this LawContentSpan is zero-length at the
            // paragraph start. A non-numeric id throws NumberFormatException out of convert.
            if (!StringUtils.isEmpty(idString))
                mContent.setSpan(new LawContentParser.LawContentSpan(Integer.valueOf(idString)),
                        len, mContent.length(), Spannable.SPAN_MARK_MARK | getPriority());
        }

        if (el.equals(TAG_PAVARAQI)) {
            String footerIndex = attrs.getValue(ATTRIBUTE_INDEX);

            if (!StringUtils.isEmpty(footerIndex)) {
                mContent.append(normalizeText(footerIndex));

                mContent.setSpan(new ResizeImageSpan(R.drawable.ic_footnote),
                        len, mContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE | getPriority());

                mContent.setSpan(new LinkableTextView.HyperlinkSpan(
                                "footnote://?id=" + footerIndex),
                        len, mContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE | getPriority());
            }
        }

        if (el.equals(TAG_LINK)) {
            String sideIDs = attrs.getValue(ATTRIBUTE_ID);

            // Falls back to the ids attribute only when id is missing or empty.
            if (StringUtils.isEmpty(sideIDs))
                sideIDs = attrs.getValue(ATTRIBUTE_IDS);

            if (!StringUtils.isEmpty(sideIDs)) {
                mContent.append(normalizeText(sideIDs));

                mContent.setSpan(new ResizeImageSpan(R.drawable.ic_law_relation),
                        len, mContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE | getPriority());

                mContent.setSpan(new LinkableTextView.HyperlinkSpan(
                                "link://?id=" + sideIDs),
                        len, mContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE | getPriority());
            }
        }

        if (el.equals(TAG_FULL_LAW)) {
            String lawId = attrs.getValue(ATTRIBUTE_LAW_ID);
            if (!StringUtils.isEmpty(lawId)) {
                Context context = GardaVanApplication.getContext();
                mContent.append(context.getString(R.string.show_complete_law));

                mContent.setSpan(new LinkableTextView.HyperlinkSpan(
                                "law_id://?id=" + lawId),
                        len, mContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE | getPriority());

                mContent.setSpan(new URLSpan(""),
                        len, mContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE | getPriority());
            }
        }
    }

    @Override
    public void endElement(String ns, String lName, String qName) throws SAXException {

        String el = lName.toLowerCase();
        int len = mContent.length();
        // Treats the last String marker returned by getSpans as the innermost open element. The
        // marker is removed even when its name does not match, so a mismatched closing tag drops
        // it without styling.
        Object obj = getLastSpan(String.class);
        int where = mContent.getSpanStart(obj);

        String tagText = (String) obj;
        mContent.removeSpan(obj);

        // An empty element, whose start equals the current length, gets no style span.
        if (where != len && tagText != null && tagText.equalsIgnoreCase(el)) {
            applySpan(mContent, tagText, where, len);
        }
    }

    @Override
    public void characters(char ch[], int start, int length) throws SAXException {

        // Example: with the builder ending in "x", the input "  a \n b" becomes " a b". A run of
        // spaces and newlines gives one space, and none when the builder is empty or already ends
        // in a space or newline; tabs are copied unchanged.
        StringBuilder sb = new StringBuilder();

        /*
         * Ignore whitespace that immediately follows other whitespace;
         * newlines count as spaces.
         */
        for (int i = 0; i < length; i++) {
            char c = ch[i + start];
            if (c == ' ' || c == '\n') {
                char pred;
                int len = sb.length();
                if (len == 0) {
                    len = mContent.length();
                    if (len == 0) {
                        pred = '\n';
                    } else {
                        pred = mContent.charAt(len - 1);
                    }
                } else {
                    pred = sb.charAt(len - 1);
                }
                if (pred != ' ' && pred != '\n') {
                    sb.append(' ');
                }
            } else {
                sb.append(c);
            }
        }
        mContent.append(normalizeText(sb.toString()));
    }

    private String normalizeText(String text) {
        return TextUtils.reshapeToPersianDigit(
                TextUtils.removeRightToLeftMark(text),
                mBidi
        );
    }

    @Override
    public void ignorableWhitespace(char ch[], int start, int length) throws SAXException {
    }

    @Override
    public void processingInstruction(String target, String data) throws SAXException {
    }

    @Override
    public void skippedEntity(String name) throws SAXException {
    }

    /**
     * Starts a new line only when the builder is not empty and does not already end in a newline,
     * so a p followed by br gives a single break. When the builder already ends in a newline, it
     * returns before resetting the direction state.
     */
    private void handleP() {
        int len = mContent.length();

        if (len >= 1 && mContent.charAt(len - 1) == '\n') {
            return;
        }

        if (len != 0) {
            mContent.append("\n");
        }

        mBidi.setValue(TextUtils.BIDI_RTL);
    }

    private Object getLastSpan(Class kind) {
        Object[] objs = mContent.getSpans(0, mContent.length(), kind);

        if (objs.length == 0) {
            return null;
        } else {
            return objs[objs.length - 1];
        }
    }

    public void applySpan(Spannable text, String tag, int start, int len) {

        CharacterStyle characterStyle = textStyles.get(tag);

        // CharacterStyle.wrap gives a fresh wrapper on each call, because setting the one shared
        // style object again would move its existing span instead of adding a new one.
        if (characterStyle != null)
            text.setSpan(CharacterStyle.wrap(characterStyle), start, len,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE | getPriority());
    }

    static {
        // Runs when the class is first loaded and reads colours through the application context,
        // so that context must be available before any converter is used. The highlight entry has
        // no tag constant but styles any element named highlight.
        Context context = GardaVanApplication.getContext();
        textStyles = new HashMap<String, CharacterStyle>();

        textStyles.put("bold", new StyleSpan(Typeface.BOLD));

        CompoundCharacterStyle h1 = new CompoundCharacterStyle();
        h1.addStyle(new ForegroundColorSpan(context.getResources().getColor(R.color.blue_dark)));
        h1.addStyle(new StyleSpan(Typeface.BOLD));
        textStyles.put("h1", h1);

        CompoundCharacterStyle h2 = new CompoundCharacterStyle();
        h2.addStyle(new ForegroundColorSpan(context.getResources().getColor(R.color.red_dark)));
        h2.addStyle(new StyleSpan(Typeface.BOLD));
        textStyles.put("h2", h2);

        CompoundCharacterStyle h3 = new CompoundCharacterStyle();
        h3.addStyle(new ForegroundColorSpan(context.getResources().getColor(R.color.orange_dark)));
        h3.addStyle(new StyleSpan(Typeface.BOLD));
        textStyles.put("h3", h3);

        textStyles.put("h4", new StyleSpan(Typeface.BOLD));
        textStyles.put("h5", new StyleSpan(Typeface.BOLD));
        textStyles.put("h6", new StyleSpan(Typeface.BOLD));
        textStyles.put("highlight", new BackgroundColorSpan(Color.YELLOW));
    }
}
