/*
 * Drives the search screen with Robolectric over the sample data that setUp installs, covering how
 * it is opened from the topics drawer, how the criteria spinners and year range narrow the hits,
 * the warning dialogs, the wizard popup and the phrase history. The helper search types a phrase,
 * clicks search and polls the main looper until the screen either starts another activity or shows
 * a new MessageDialog. hits builds on it by reading the count from the searcher that the Service
 * singleton holds, so the count always belongs to the last search that ran. The tests only look at
 * views, dialogs, started intents and that singleton.
 */
package ir.lorritor.dastoor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.CharacterStyle;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ir.lorritor.dastoor.R;
import ir.lorritor.dastoor.TestData;
import ir.lorritor.dastoor.lawservice.Service;
import ir.lorritor.dastoor.view.LawContentView;
import ir.lorritor.dastoor.view.LinkableTextView;
import ir.lorritor.dastoor.view.TooltipItemView;
import ir.lorritor.dastoor.widget.EditableRangeSeekBar;
import ir.lorritor.dastoor.widget.MultiChoiceSpinner;

/** The search screen over the shipped sample data ("ماده" is in 12 blocks of 6 laws). */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Before
    public void setUp() {
        // Runs before every test, so each one starts from the sample data that the fixed hit
        // counts below depend on.
        TestData.install();
    }

    /**
     * Runs every task already posted to the main looper; the tests call it after clicks and layout
     * changes so that posted work has taken effect before they assert.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SearchActivity startSearch() {
        // setup() takes the activity through create, start and resume, so its views are laid out
        // and clickable when it is returned.
        return Robolectric.buildActivity(SearchActivity.class).setup().get();
    }

    /**
     * Types the phrase, presses search and waits for the answer: the result screen's intent, or
     * null once the form answered with a warning dialog.
     */
    private static Intent search(SearchActivity activity, String phrase) throws InterruptedException {
        ((TextView) activity.findViewById(R.id.text_view)).setText(phrase);
        // Remembers the dialog that is showing now, so that a warning left by an earlier search is
        // not taken as the answer to this one.
        Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.search_btn).performClick();
        // Polls up to 500 times, idling the looper and sleeping 10 ms each time, which gives an
        // answer that arrives after the looper is already idle roughly five seconds to appear.
        for (int i = 0; i < 500; i++) {
            idle();
            // getNextStartedActivity removes the intent from the shadow's queue, so each started
            // screen is returned once only.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null)
                return next;
            Dialog latest = ShadowDialog.getLatestDialog();
            // Only a different dialog that is a MessageDialog and is showing counts as the answer;
            // a progress dialog or the earlier warning keeps the loop going.
            if (latest != before && latest instanceof MessageDialog && latest.isShowing())
                return null;
            Thread.sleep(10);
        }
        throw new AssertionError("search gave no answer");
    }

    private static int hits(SearchActivity activity, String phrase) throws InterruptedException {
        // Fails the test unless the search opened the result screen, so a warning can never be
        // read back as zero hits.
        assertNotNull(search(activity, phrase));
        return Service.getInstance().getSearcher().GetSearchResult().getResultsCount();
    }

    private static String latestWarning() {
        // Reads whatever dialog is newest, so it only makes sense straight after search has
        // returned null.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
    }

    private static void check(SearchActivity activity, int spinnerId, int position) {
        // The new array holds just one true position, so each call replaces all earlier ticks in
        // that spinner rather than adding to them.
        SparseBooleanArray checked = new SparseBooleanArray();
        checked.put(position, true);
        ((MultiChoiceSpinner) activity.findViewById(spinnerId)).setCheckedItemPositions(checked);
    }

    @Test
    public void drawerOpensSearchAndResultsShowHighlightedHitsThatOpenTheLaw() throws Exception {
        TopicsListActivity topics = Robolectric.buildActivity(TopicsListActivity.class).setup().get();
        View item = topics.findViewById(R.id.search_in_laws);
        // Climbs the parents of the menu item until it reaches the DrawerLayout, because the
        // drawer is not looked up by id.
        View parent = item;
        while (!(parent instanceof DrawerLayout))
            parent = (View) parent.getParent();
        DrawerLayout drawer = (DrawerLayout) parent;
        // Opening and closing without animation, each followed by idle, avoids waiting for a slide
        // before the click and before the started intent is read.
        drawer.openDrawer(GravityCompat.START, false);
        idle();
        item.performClick();
        drawer.closeDrawer(GravityCompat.START, false);
        idle();
        Intent intent = shadowOf(topics).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());

        // Builds the search screen from the intent the drawer item started, so any extras on it
        // reach the form.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        // Persian digits find the ASCII digits of law 20's articles 19 (block 2) and 23 (block 3).
        Intent resultIntent = search(search, "\"اصل ۱۹\" OR \"اصل ۲۳\"");
        assertEquals(SearchResultViewActivity.class.getName(), resultIntent.getComponent().getClassName());

        // Recreated, as when the phone turns.
        SearchResultViewActivity results = Robolectric.buildActivity(SearchResultViewActivity.class, resultIntent).setup().recreate().get();
        idle();
        // After the recreate the manager holds exactly one fragment, so the restored fragment was
        // not added a second time.
        assertEquals(1, results.getSupportFragmentManager().getFragments().size());
        String title = ((TextView) results.findViewById(R.id.law_title)).getText().toString();
        assertTrue(title, title.contains("۲ نتیجه برای") && title.contains("اصل ۱۹"));

        ListView list = results.findViewById(R.id.law_content_view);
        // Header rows are taken out of the count, which leaves the two matching blocks.
        assertEquals(2, list.getCount() - list.getHeaderViewsCount());
        LawContentView row = (LawContentView) list.getChildAt(list.getHeaderViewsCount());
        // The fragments of the hit, each match on a highlight background.
        Spanned fragments = (Spanned) ((TextView) row.findViewById(R.id.collapsed_content_view)).getText();
        List<String> highlighted = new ArrayList<>();
        // getUnderlying returns the span behind a wrapper, so a BackgroundColorSpan counts whether
        // it was set directly or wrapped in another style.
        for (CharacterStyle span : fragments.getSpans(0, fragments.length(), CharacterStyle.class))
            if (span.getUnderlying() instanceof BackgroundColorSpan)
                highlighted.add(fragments.subSequence(fragments.getSpanStart(span), fragments.getSpanEnd(span)).toString());
        assertEquals(2, highlighted.size());
        // Two highlights means one for the word and one for a single number, since the first row
        // holds just one of the two articles.
        assertTrue(highlighted.toString(), highlighted.contains("اصل") && (highlighted.contains("۱۹") || highlighted.contains("۲۳")));

        // The click uses the position after the headers, and idling one simulated second lets the
        // posted expansion finish before isExpanded is checked.
        list.performItemClick(row, list.getHeaderViewsCount(), 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(row.isExpanded());

        // Taps the "show complete law" link at the end of the whole block.
        LinkableTextView expanded = row.getExpandedView();
        Spanned text = (Spanned) expanded.getText();
        LinkableTextView.HyperlinkSpan link = null;
        // The loop keeps the last span whose href uses the law_id scheme, which is the link at the
        // end of the block.
        for (LinkableTextView.HyperlinkSpan span : text.getSpans(0, text.length(), LinkableTextView.HyperlinkSpan.class))
            if (span.getHref().startsWith("law_id://"))
                link = span;
        // Aims at the middle character of the link; for a link from 100 to 120 that is 110. Adding
        // the total padding turns layout coordinates into view coordinates, and one pixel below
        // the line top keeps the point inside that line.
        int middle = (text.getSpanStart(link) + text.getSpanEnd(link)) / 2;
        Layout layout = expanded.getLayout();
        float x = layout.getPrimaryHorizontal(middle) + expanded.getTotalPaddingLeft();
        float y = layout.getLineTop(layout.getLineForOffset(middle)) + 1 + expanded.getTotalPaddingTop();
        // A DOWN and an UP at the same point and time make up the tap that the text view turns
        // into a link click.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            expanded.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));

        Intent lawIntent = shadowOf(results).getNextStartedActivity();
        assertEquals(LawContentViewActivity.class.getName(), lawIntent.getComponent().getClassName());
        // The block's first content: heading 27 for article 19's block, article 23 (30) alone in its block.
        int contentId = lawIntent.getIntExtra("law_content_id", -1);
        // The row's tag holds the same content id that the link put into the intent.
        assertEquals(row.getTag(), contentId);
        assertTrue(contentId == 27 || contentId == 30);
    }

    @Test
    public void criteriaNarrowTheHitsAndResetRestoresTheDefaults() throws Exception {
        SearchActivity activity = startSearch();
        // With the default criteria the word is found in all 12 blocks.
        assertEquals(12, hits(activity, "ماده"));

        check(activity, R.id.law_type_spinner, 2);  // criminal, and laws of unknown type
        assertEquals(5, hits(activity, "ماده"));
        check(activity, R.id.category_spinner, 1);  // category 1 (and still criminal): none
        // A search with no hits answers with a warning, so search returns null.
        assertNull(search(activity, "ماده"));

        activity.findViewById(R.id.reset_btn).performClick();
        // The reset clears the earlier ticks first, so only the authority filter applies here.
        check(activity, R.id.approval_authority_spinner, 3);  // authority 2: laws 12 and 21
        assertEquals(2, hits(activity, "ماده"));

        activity.findViewById(R.id.reset_btn).performClick();
        // Years 1384 to 1390, the last typed key by key in Persian digits: laws 12 and 21.
        ((TextView) activity.findViewById(R.id.from_edit_text)).setText("1384");
        TextView to = activity.findViewById(R.id.to_edit_text);
        to.setText("");
        // Text is committed through an InputConnection one key at a time, as a soft keyboard does,
        // rather than set in one go.
        InputConnection keyboard = to.onCreateInputConnection(new EditorInfo());
        for (String key : new String[]{"۱", "۳", "۹", "۰"})
            keyboard.commitText(key, 1);
        EditableRangeSeekBar years = activity.findViewById(R.id.approval_date_range_seek_bar);
        // The bar's maximum reads 1390 in ASCII digits, so the Persian keys reached it as a year.
        assertEquals("1390", years.getMaxValue().title);
        assertEquals(2, hits(activity, "ماده"));

        // Back at the defaults the earlier year range no longer filters, and text is searched again.
        activity.findViewById(R.id.search_in_text_box).performClick();
        activity.findViewById(R.id.reset_btn).performClick();
        // Reset puts the from year back to 1307.
        assertEquals("1307", ((TextView) activity.findViewById(R.id.from_edit_text)).getText().toString());
        assertEquals(12, hits(activity, "ماده"));
    }

    @Test
    public void harmlessMistakesAnswerWithWarnings() throws Exception {
        SearchActivity activity = startSearch();
        // An empty phrase is refused before any search runs.
        assertNull(search(activity, ""));
        assertEquals(activity.getString(R.string.search_phrase_is_empty), latestWarning());

        // Both boxes start ticked, so one click each leaves nothing ticked to search in.
        activity.findViewById(R.id.search_in_title_box).performClick();
        activity.findViewById(R.id.search_in_text_box).performClick();
        assertNull(search(activity, "ماده"));
        assertEquals(activity.getString(R.string.tick_atleast_oneItem), latestWarning());

        activity.findViewById(R.id.search_in_text_box).performClick();
        // Ticks text again, so the last warning is about missing hits and not about the boxes.
        assertNull(search(activity, "ناموجود"));
        assertEquals(activity.getString(R.string.no_result), latestWarning());
    }

    @Test
    public void wizardPutsTheChosenSymbolAtTheCursor() {
        SearchActivity activity = startSearch();
        AutoCompleteTextView field = activity.findViewById(R.id.text_view);
        // The field holds two spaces between the words, and position 4 puts the cursor between
        // them, after the three-letter first word and its space.
        field.setText("ارث  وصیت");
        field.setSelection(4);
        activity.findViewById(R.id.wizard_button).performClick();
        idle();

        // Takes the list out of the popup's content view, wherever it is nested.
        ListView list = findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        ListAdapter adapter = list.getAdapter();
        String[] symbols = activity.getResources().getStringArray(R.array.search_wizard_symbol);
        // The adapter has one row for each entry in the symbol array.
        assertEquals(symbols.length, adapter.getCount());
        // Row 1 is built fresh by the adapter, and its symbol and tooltip both come from index 1
        // of the two arrays.
        TooltipItemView row = (TooltipItemView) adapter.getView(1, null, list);
        assertEquals("AND", row.getSymbol());
        assertEquals(activity.getResources().getStringArray(R.array.search_wizard_tooltip)[1],
                ((TextView) row.findViewById(R.id.tooltip_view)).getText().toString());

        list.performItemClick(row, 1, 1);
        idle();
        // AND is inserted at position 4 and keeps the spaces on both sides; the cursor ends at 4
        // plus the 3 letters of AND, which is 7.
        assertEquals("ارث AND وصیت", field.getText().toString());
        assertEquals(7, field.getSelectionStart());
    }

    /**
     * Searches depth first and returns the first ListView it meets, or null if there is none;
     * views that are not groups skip the loop.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView)
            return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null)
                return list;
        }
        return null;
    }

    @Test
    public void historyOffersSearchedPhrasesNewestFirstAfterARestart() throws Exception {
        // Left without a search, the form offers no blank phrase afterwards.
        Robolectric.buildActivity(SearchActivity.class).setup().pause().stop().destroy();
        // A form that was closed with no search saved no blank phrase, so the next form offers
        // nothing.
        assertEquals(0, ((AutoCompleteTextView) startSearch().findViewById(R.id.text_view)).getAdapter().getCount());

        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
        // The same phrase is searched twice, and the returned intents are not needed.
        search(controller.get(), "ماده");
        search(controller.get(), "ملت");
        search(controller.get(), "ماده");
        // Destroying the form before a new one is built checks that the history lasts beyond one
        // instance.
        controller.pause().stop().destroy();

        AutoCompleteTextView field = startSearch().findViewById(R.id.text_view);
        ListAdapter history = field.getAdapter();
        // The repeated phrase shows up once, at its newest place, ahead of the other one.
        assertEquals(2, history.getCount());
        assertEquals("ماده", history.getItem(0));
        assertEquals("ملت", history.getItem(1));
    }
}
