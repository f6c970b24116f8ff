/*
 * A Robolectric test converts a small law-content XML fragment with LawContentParser.fromXml. It
 * checks the plain text and the hyperlink spans with their hrefs. It also checks the image spans,
 * the paragraph span that carries the p element's id, and the style span on the heading.
 */
package ir.lorritor.dastoor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.MetricAffectingSpan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ir.lorritor.dastoor.view.LinkableTextView;
import ir.lorritor.dastoor.view.ResizeImageSpan;

import org.gardavan.text.style.CompoundCharacterStyle;

@RunWith(RobolectricTestRunner.class)
public class XmlToSpannedConverterTest {

    @Test
    public void footnoteLinkAndFullLawTagsBecomeMarkersWithTheirTargets() {
        Spanned text = LawContentParser.fromXml("<h1>عنوان</h1><p id=\"12\">ماده 4 <Pavaraqi index=\"1\"> و"
                + " <Link ids=\"3,5\"> و <LINK id=\"7\" ids=\"8\"> <fulllaw law_id=\"20\"></fulllaw></p>");
        // Tags drop out, digits turn Persian (4 becomes ۴) and the heading ends with a newline.
        // Footnotes show their index, links show their ids, LINK shows its id 7 rather than its
        // ids, and fulllaw becomes fixed text.
        assertEquals("عنوان\nماده ۴ ۱ و ۳,۵ و ۷ نمایش کامل قانون", text.toString());

        List<String> links = new ArrayList<>();
        // Inserting at index 0 reverses the order of getSpans, so the list follows the text.
        for (LinkableTextView.HyperlinkSpan span : text.getSpans(0, text.length(), LinkableTextView.HyperlinkSpan.class))
            links.add(0, span.getHref() + " " + text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)));
        // Later tags get a higher priority, so getSpans lists them first.
        assertEquals(Arrays.asList("footnote://?id=1 ۱", "link://?id=3,5 ۳,۵", "link://?id=7 ۷",
                "law_id://?id=20 نمایش کامل قانون"), links);
        // The conversion also leaves three ResizeImageSpan instances in the text.
        assertEquals(3, text.getSpans(0, text.length(), ResizeImageSpan.class).length);

        LawContentParser.LawContentSpan[] paragraphs = text.getSpans(0, text.length(), LawContentParser.LawContentSpan.class);
        assertEquals(1, paragraphs.length);
        assertEquals(12, paragraphs[0].getId());
        // The paragraph span carries the p element's id 12 and begins where the paragraph's text
        // begins, right after the heading line.
        assertEquals(text.toString().indexOf("ماده"), text.getSpanStart(paragraphs[0]));

        MetricAffectingSpan[] heading = text.getSpans(0, 1, MetricAffectingSpan.class);
        assertEquals(1, heading.length);
        // The heading style wraps a CompoundCharacterStyle and ends with the heading text, before
        // the newline.
        assertTrue(heading[0].getUnderlying() instanceof CompoundCharacterStyle);
        assertEquals("عنوان".length(), text.getSpanEnd(heading[0]));
    }
}
