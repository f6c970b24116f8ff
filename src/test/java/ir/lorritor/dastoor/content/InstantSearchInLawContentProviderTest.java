/*
 * Robolectric tests query the instant-search content provider through the content resolver with a
 * search-suggest URI. They check the suggestion rows found for a phrase in law 20. The first test
 * polls, because rows may still be arriving; the second checks the counts right after the query
 * returns.
 */
package ir.lorritor.dastoor.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ir.lorritor.dastoor.TestData;

@RunWith(RobolectricTestRunner.class)
public class InstantSearchInLawContentProviderTest {

    /**
     * The authority is the provider's class name, and the phrase is the last path segment after
     * the suggest-query path.
     */
    private static Cursor query(String phrase) {
        Uri uri = Uri.parse("content://" + InstantSearchInLawContentProvider.class.getName()
                + "/" + SearchManager.SUGGEST_URI_PATH_QUERY + "/" + phrase);
        return RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null);
    }

    @Test
    public void queryUriPhraseGivesOneSuggestionPerMatchInLaw20() throws Exception {
        TestData.install();
        Cursor cursor = query("ملت");
        // The rows arrive from the finder's thread; content 25, 26, 27 and 29 of law 20 hold "ملت".
        for (int i = 0; i < 200 && cursor.getCount() < 4; i++)
            Thread.sleep(10);
        // Extra wait so that rows arriving late would show up as a wrong count.
        Thread.sleep(50);
        List<String> texts = new ArrayList<>();
        while (cursor.moveToNext())
            texts.add(cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
        assertEquals(4, texts.size());
        for (String text : texts)
            assertTrue(text, text.contains("ملت") && text.length() <= "ملت".length() + 20);
        assertEquals(" به اهداف ملت همه امکان", texts.get(1));
    }

    @Test
    public void eachCursorHoldsAllItsOwnMatchesWhenReturned() {
        TestData.install();
        Cursor first = query("ملت");
        Cursor second = query("ایران");
        // Counted right after each query returns, and the second query must not change the first
        // cursor's rows.
        assertEquals(4, first.getCount());
        assertEquals(3, second.getCount());
    }
}
