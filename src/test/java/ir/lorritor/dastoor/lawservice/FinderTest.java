/*
 * Robolectric tests cover Finder in two ways. findInLaw searches one law's contents on its own
 * thread and reports each match through the listener; onEnd releases a latch. The static
 * splitAndHighlight cuts a window of words around a match and puts a background color span over
 * it.
 */
package ir.lorritor.dastoor.lawservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ir.lorritor.dastoor.TestData;
import ir.lorritor.dastoor.lawservice.model.LawContent;

@RunWith(RobolectricTestRunner.class)
public class FinderTest {

    @Test
    public void matchesAreReportedInDocumentOrderWithOffsetsInTheTextWithoutTags() throws Exception {
        TestData.install();
        final List<Integer> ids = new ArrayList<>();
        final List<String> matched = new ArrayList<>();
        final CountDownLatch end = new CountDownLatch(1);
        // Searches law 1 and passes blue as the highlight colour; the results arrive through the
        // listener.
        new Finder().findInLaw(1, "منقول", new IService.FindListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResultFound(LawContent lawContent, int start, int endOffset) {
                ids.add(lawContent.getId());
                // Offsets refer to the tag-free text, so cutting that text at them yields exactly
                // the searched word.
                matched.add(lawContent.getPureText(LawContent.PureTextType.RemoveAllTags).substring(start, endOffset));
            }

            @Override
            public void onEnd() {
                end.countDown();
            }
        }, Color.BLUE);
        // Waits for onEnd, so the lists are complete before they are read.
        assertTrue(end.await(5, TimeUnit.SECONDS));
        // Content 3 holds the word twice; content 6 once inside <bold> and once after <br>.
        assertEquals(Arrays.asList(3, 3, 4, 5, 6, 6, 7, 8), ids);
        for (String text : matched)
            assertEquals("منقول", text);
    }

    @Test
    public void snippetKeepsSomeWordsAroundTheMatchAndHighlightsIt() {
        String text = "یک دو سه چهار پنج شش هفت هشت نه ده یازده دوازده سیزده چهارده پانزده شانزده هفده";
        int start = text.indexOf("نه");
        // Keeps four words on each side of the match and marks each cut side with "..."; "نه" is
        // the ninth word, so words five to thirteen remain.
        Spanned snippet = (Spanned) Finder.splitAndHighlight(text, start, start + 2, Color.YELLOW);
        assertEquals("...پنج شش هفت هشت نه ده یازده دوازده سیزده...", snippet.toString());
        BackgroundColorSpan[] spans = snippet.getSpans(0, snippet.length(), BackgroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals("نه", snippet.subSequence(snippet.getSpanStart(spans[0]), snippet.getSpanEnd(spans[0])).toString());

        // A match at the start gets no leading ellipsis: "یک" and the four words after it.
        assertEquals("یک دو سه چهار پنج...", Finder.splitAndHighlight(text, 0, 2, Color.YELLOW).toString());
    }
}
