/*
 * Exercises the law reader on the installed sample data, opening it the ways the app does: from
 * the laws list, by law id, by content id, and from the drawer's last-visited item. The static
 * helpers do by hand what a device does by itself. They idle the main looper for a simulated
 * second, scroll a block's row into view before touching it, send touch events to a link span's
 * position, and drive the contextual action bar and drawer items. The last opened reader's
 * controller is kept in a static field so a test can pause it and check what was stored.
 */
package ir.lorritor.dastoor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.SearchView;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ir.lorritor.dastoor.LegacyToastShadow;
import ir.lorritor.dastoor.R;
import ir.lorritor.dastoor.TestData;
import ir.lorritor.dastoor.lawservice.Service;
import ir.lorritor.dastoor.lawservice.model.Law;
import ir.lorritor.dastoor.lawservice.model.LawContent;
import ir.lorritor.dastoor.view.ExpandableListAdapter;
import ir.lorritor.dastoor.view.ExpandableListView;
import ir.lorritor.dastoor.view.LawContentView;
import ir.lorritor.dastoor.view.LinkableTextView;
import ir.lorritor.dastoor.widget.DrawerItemView;

import org.gardavan.widget.ViewPagerEx;

/**
 * Reading a law, from where the user starts. Sample law 1 "قانون مدنی" has 4 blocks (rows):
 * 0 = contents 1-4 (headings 1 "جلد اول", 2 "کتاب اول"; article 4 ends with footnote 1),
 * 1 = 5-6 (5 links to content 10), 2 = 7-8 (heading 7 "کتاب دوم"), 3 = 9-11.
 * Tree: 1 > {2 > {3, 4, 5, 6}, 7 > {8}}. "نقل" is in contents 4 and 8.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = LegacyToastShadow.class)
public class LawContentViewActivityTest {

    @Before
    public void setUp() {
        // Each test starts from reset singletons with a fresh copy of the sample database and
        // index, so visit counts and last-visited values start from the asset's state.
        TestData.install();
    }

    static void idle() {
        // Advancing one simulated second runs the main-thread work posted or delayed within that
        // time. Work on other threads is not waited for, so find repeats this with real sleeps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Shared by the helpers and tests; each open replaces it with the newest reader's controller.
     */
    static ActivityController<LawContentViewActivity> controller;

    static LawContentViewActivity open(Intent intent) {
        // setup() takes the activity through create, start, resume and visible. The idle
        // afterwards lets the list fill before the activity is returned.
        controller = Robolectric.buildActivity(LawContentViewActivity.class, intent).setup();
        idle();
        return controller.get();
    }

    static LawContentViewActivity open(String extra, int id) {
        return open(new Intent(RuntimeEnvironment.getApplication(), LawContentViewActivity.class).putExtra(extra, id));
    }

    static ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.law_content_view);
    }

    static int count(ListView list) {
        // Header rows come before the blocks, so the block count is the list count minus the
        // headers.
        return list.getCount() - list.getHeaderViewsCount();
    }

    /** The row of a block, scrolled into view first. */
    static LawContentView row(ListView list, int block) {
        // ListView keeps child views only for visible positions, so getChildAt takes an index
        // relative to the first visible position. setSelection scrolls the block into view first,
        // and the idle lets the list lay out the new rows. Example: with one header and first
        // visible position 2, block 3 is position 4 and child index 2.
        int position = block + list.getHeaderViewsCount();
        if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
            list.setSelection(position);
            idle();
        }
        return (LawContentView) list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static String text(LawContentView row) {
        return row.getExpandedView().getText().toString();
    }

    static void tap(ListView list, int block) {
        press(list, block, false);
    }

    static void longPress(ListView list, int block) {
        press(list, block, true);
    }

    static void press(ListView list, int block, boolean longPress) {
        View row = row(list, block);
        // The position counts the headers and is passed as both position and id. A tap goes
        // through performItemClick to the list's click listener, while a long press calls the
        // long-click listener directly.
        int position = block + list.getHeaderViewsCount();
        if (longPress)
            list.getOnItemLongClickListener().onItemLongClick(list, row, position, position);
        else
            list.performItemClick(row, position, position);
        idle();
    }

    static void actionModeItem(Activity activity, int itemId) {
        // The contextual bar holds an ActionMenuView among other children, and the item is run
        // through its menu as a tap on the action would run it. If no ActionMenuView is found,
        // nothing happens, apart from the idle.
        ViewGroup bar = (ViewGroup) activity.findViewById(R.id.action_context_bar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ActionMenuView) {
                ((ActionMenuView) bar.getChildAt(i)).getMenu().performIdentifierAction(itemId, 0);
            }
        }
        idle();
    }

    static String actionModeTitle(Activity activity) {
        return ((android.support.v7.widget.ActionBarContextView) activity.findViewById(R.id.action_context_bar))
                .getTitle().toString();
    }

    static void drawerItem(Activity activity, int itemId) {
        // The drawer is two parents above its scroll view. Opening and closing without animation,
        // with idles in between, makes the item's click run with the drawer open and the close
        // finish at once.
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_scrollview).getParent().getParent();
        drawer.openDrawer(GravityCompat.START, false);
        idle();
        drawer.findViewById(itemId).performClick();
        drawer.closeDrawer(GravityCompat.START, false);
        idle();
    }

    static void touchLink(TextView view, String href) {
        // For each hyperlink span with this href, a DOWN and an UP at the same point make the text
        // view's link handling act as on a tap. Nothing is sent when no span matches.
        Spanned text = (Spanned) view.getText();
        for (LinkableTextView.HyperlinkSpan span : text.getSpans(0, text.length(), LinkableTextView.HyperlinkSpan.class)) {
            if (!span.getHref().equals(href))
                continue;
            Layout layout = view.getLayout();
            int start = text.getSpanStart(span);
            int line = layout.getLineForOffset(start);
            // The point is the middle of the span between its start and end offsets on the start's
            // line, shifted by the view's total padding. Example: start at 120 and end at 80 with
            // 10 px left padding gives x = 110.
            float x = (layout.getPrimaryHorizontal(start) + layout.getSecondaryHorizontal(text.getSpanEnd(span))) / 2
                    + view.getTotalPaddingLeft();
            float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + view.getTotalPaddingTop();
            long now = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        }
        idle();
    }

    static long visitCount(int lawId) {
        // Reads the counter through a separate read-only connection, so the value is the one
        // written to the database file.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(Service.getDatabasePath(), null, SQLiteDatabase.OPEN_READONLY);
        long result = DatabaseUtils.longForQuery(db, "select visit_count from law where id = ?", new String[]{"" + lawId});
        db.close();
        return result;
    }

    @Test
    public void tappingALawInTheLawsListShowsItsBlocksThatExpandAndCollapse() {
        LawsListActivity laws = Robolectric.buildActivity(LawsListActivity.class,
                new Intent().putExtra(LawsListActivity.LawsListViewTypeArg, LawsListActivity.LawsListViewType.AllLaws))
                .setup().get();
        idle();
        ViewPagerEx pager = (ViewPagerEx) laws.findViewById(R.id.pager);
        // The pager's fragment is found under the tag a FragmentPagerAdapter gives its pages,
        // built from the pager id and the current item.
        ListView lawsList = (ListView) laws.getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.pager + ":" + pager.getCurrentItem()).getView().findViewById(R.id.laws_list);
        // The first law row comes right after the headers, and it must be law 1, the law whose
        // blocks the class comment describes.
        int position = lawsList.getHeaderViewsCount();
        assertEquals(1, ((Law) lawsList.getItemAtPosition(position)).getId());
        long visits = visitCount(1);
        // No view is passed; the list's click listener gets only the position.
        lawsList.performItemClick(null, position, position);

        LawContentViewActivity activity = open(shadowOf(laws).getNextStartedActivity());
        // Opening the reader raised law 1's visit count by exactly one.
        assertEquals(visits + 1, visitCount(1));
        assertEquals("قانون مدنی", ((TextView) activity.findViewById(R.id.law_title)).getText().toString());
        ListView list = list(activity);
        assertEquals(4, count(list));
        // Block 0 joins contents 1 to 4 with newlines: the two headings, then the first article.
        assertTrue(text(row(list, 0)).startsWith("جلد اول - در اموال\nکتاب اول - در اقسام اموال\nماده ۱۱ - اموال بر دو قسم است"));

        assertFalse(row(list, 0).isExpanded());
        tap(list, 0);
        assertTrue(row(list, 0).isExpanded());
        tap(list, 0);
        assertFalse(row(list, 0).isExpanded());

        // Expand all and collapse all act on every block, including those scrolled out of view,
        // which row scrolls back in to check.
        shadowOf(activity).clickMenuItem(R.id.action_expand_all);
        for (int block = 0; block < 4; block++)
            assertTrue(row(list, block).isExpanded());
        shadowOf(activity).clickMenuItem(R.id.action_collapse_all);
        for (int block = 0; block < 4; block++)
            assertFalse(row(list, block).isExpanded());

        // With the list back at its top, pausing stores content 1, the first content of block 0,
        // as the last visited value.
        list.setSelection(0);
        idle();
        controller.pause();
        assertEquals(1, Configuration.getInstance().getLastVisitedLaw());
    }

    static String value(int id) {
        // Each property row of the details dialog holds its value text as child 1.
        ViewGroup property = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(id);
        return ((TextView) property.getChildAt(1)).getText().toString();
    }

    @Test
    public void detailsItemAndHeaderShowTheLawProperties() {
        LawContentViewActivity activity = open("law_id", 1);
        shadowOf(activity).clickMenuItem(R.id.action_show_law_detail);
        assertTrue(ShadowDialog.getLatestDialog() instanceof LawDetailDialog);
        assertEquals("قانون مدنی", value(R.id.law_title_view));
        assertEquals("مجلس شورای اسلامی", value(R.id.approval_authority_view));
        assertEquals("۱۳۰۷/۰۲/۱۸", value(R.id.approval_date_view));
        assertEquals("حقوق خصوصی", value(R.id.category_view));
        assertEquals("اموال، قراردادها", value(R.id.topic_view));
        ShadowDialog.getLatestDialog().dismiss();

        // The header at the top of the list opens the same dialog.
        activity.findViewById(R.id.quick_return_layout).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    static List<Integer> treeIds(Activity activity) {
        // Content ids of the tree page's entries below its headers, in list order.
        ListView tree = (ListView) activity.findViewById(R.id.tree_items);
        List<Integer> ids = new ArrayList<>();
        for (int i = tree.getHeaderViewsCount(); i < tree.getCount(); i++)
            ids.add(((LawContent) tree.getItemAtPosition(i)).getId());
        return ids;
    }

    static void tapTree(Activity activity, int contentId) {
        ListView tree = (ListView) activity.findViewById(R.id.tree_items);
        // The entry's position counts the headers; the child is taken relative to the first
        // visible position, as in row.
        int position = tree.getHeaderViewsCount() + treeIds(activity).indexOf(contentId);
        tree.performItemClick(tree.getChildAt(position - tree.getFirstVisiblePosition()), position, position);
        idle();
    }

    @Test
    public void treePageShowsHeadingsAndATappedEntryScrollsTheContent() {
        LawContentViewActivity activity = open("law_id", 1);
        ViewPagerEx pager = (ViewPagerEx) activity.findViewById(R.id.pager);
        // Showing the tree slides the pager to page 1, whose top level lists headings 2 and 7 from
        // the tree in the class comment.
        shadowOf(activity).clickMenuItem(R.id.action_show_law_tree);
        idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(Arrays.asList(2, 7), treeIds(activity));
        // The whole tree panel is on screen once the page has slid in: its right edge is the
        // screen's. Robolectric draws no frames, so the slide is finished as a frame would.
        pager.computeScroll();
        View panel = activity.findViewById(R.id.law_tree_root_view_id);
        int[] location = new int[2];
        panel.getLocationOnScreen(location);
        // getLocationOnScreen gives screen pixels, so the panel's right edge equals the pager
        // width only once the page has fully slid in.
        assertEquals(pager.getWidth(), location[0] + panel.getWidth());

        // Tapping heading 7 descends into it and lists its one child, 8. The first back climbs one
        // level, and the second leaves the tree for the content page.
        tapTree(activity, 7);
        assertEquals(Arrays.asList(8), treeIds(activity));
        activity.onBackPressed();
        idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(Arrays.asList(2, 7), treeIds(activity));
        activity.onBackPressed();
        idle();
        assertEquals(0, pager.getCurrentItem());

        shadowOf(activity).clickMenuItem(R.id.action_show_law_tree);
        idle();
        tapTree(activity, 7);
        // Tapping entry 8, which has no children, returns to page 0 and expands block 2, which
        // holds contents 7 and 8.
        tapTree(activity, 8);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(row(list(activity), 2).isExpanded());
    }

    static SearchView searchView(LawContentViewActivity activity) {
        // Runs onCreateOptionsMenu on a separate MenuBuilder and returns that menu's search action
        // view, with whatever the activity attached to it there.
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        return (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
    }

    /** Types a phrase and waits until the find has listed the given number of matches. */
    static void find(SearchView searchView, String phrase, int matches) throws InterruptedException {
        // submit is false, so the phrase is typed as a query without being submitted.
        searchView.setQuery(phrase, false);
        idle();
        android.support.v4.widget.CursorAdapter adapter = searchView.getSuggestionsAdapter();
        // Waits at most 200 rounds of a 10 ms sleep plus an idle. It stops once both the adapter
        // and its cursor report the expected count; for zero matches a toast must also have been
        // shown. The loop itself never fails: callers assert afterwards.
        for (int i = 0; i < 200 && (adapter.getCount() != matches || adapter.getCursor().getCount() != matches
                || matches == 0 && ShadowToast.getTextOfLatestToast() == null); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    static boolean highlighted(LawContentView row, String phrase) {
        // True when some background-colour span covers exactly the phrase, so a highlight of a
        // longer or shorter stretch does not count.
        Spanned text = (Spanned) row.getExpandedView().getText();
        for (BackgroundColorSpan span : text.getSpans(0, text.length(), BackgroundColorSpan.class)) {
            if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().equals(phrase))
                return true;
        }
        return false;
    }

    @Test
    public void findInLawListsSnippetsAndStepsThroughTheMatches() throws Exception {
        LawContentViewActivity activity = open("law_id", 1);
        SearchView searchView = searchView(activity);
        find(searchView, "نقل", 2);
        assertEquals(2, searchView.getSuggestionsAdapter().getCount());
        TextView snippet = (TextView) searchView.getSuggestionsAdapter().getView(0, null, new android.widget.FrameLayout(activity));
        // The first snippet must show the match in its sentence from content 4.
        assertTrue(snippet.getText().toString(), snippet.getText().toString().contains("نتوان نقل نمود"));
        // With two matches, position 2 is the row after them, and a tap on it is consumed without
        // starting a step.
        assertTrue("a tap on a running find's trailing row is ignored", activity.onSuggestionClick(2));

        ((SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text))
                .getOnItemClickListener().onItemClick(null, null, 0, 0);
        idle();
        // Picking the first suggestion starts the find's action mode, whose title gives the
        // current match and the total.
        assertEquals("۱ از ۲", actionModeTitle(activity));
        ListView list = list(activity);
        // The match's block is expanded and the phrase highlighted in it.
        assertTrue(row(list, 0).isExpanded());
        assertTrue(highlighted(row(list, 0), "نقل"));

        actionModeItem(activity, R.id.action_next);
        assertEquals("۲ از ۲", actionModeTitle(activity));
        assertTrue(row(list, 2).isExpanded());
        assertTrue(highlighted(row(list, 2), "نقل"));
        actionModeItem(activity, R.id.action_next);
        // Next at the last match stays on the last match; it does not wrap round to the first.
        assertEquals("۲ از ۲", actionModeTitle(activity));
        actionModeItem(activity, R.id.action_prev);
        assertEquals("۱ از ۲", actionModeTitle(activity));

        // A query with no matches is waited on until its toast has appeared.
        find(searchView, "ناموجود", 0);
        assertEquals(0, searchView.getSuggestionsAdapter().getCount());
        // The steps find no result row of the new query.
        actionModeItem(activity, R.id.action_next);
        actionModeItem(activity, R.id.action_prev);
        // The latest toast after the steps is the no-result message.
        assertEquals(activity.getString(R.string.no_result_in_find_in_law), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void selectedBlocksAreCopiedAndSharedUnderTheLawTitle() {
        LawContentViewActivity activity = open("law_id", 1);
        ListView list = list(activity);
        // A long press starts selection on block 2, and a tap on block 3 then adds it to the
        // selection.
        longPress(list, 2);
        tap(list, 3);
        actionModeItem(activity, R.id.action_copy);
        String copied = ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString();
        // One title line for both blocks of the law; the relation marker "۳,۵" of content 10 is left out.
        assertTrue(copied, copied.startsWith("قانون مدنی:\nکتاب دوم - در اموال منقول\nماده ۱۹ - اشیایی"));
        // Block 3's text follows the end of block 2's after a single newline.
        assertTrue(copied, copied.contains("منقول است.\nجلد دوم - در قراردادها\nماده ۱۸۳ - عقد"));
        // Searching for the title from index 1 finds nothing, so the title appears only once, at
        // the start.
        assertFalse(copied, copied.contains("۳,۵") || copied.indexOf("قانون مدنی", 1) >= 0);
        // A toast confirms the copy.
        assertEquals(activity.getString(R.string.copy_done_successfully), ShadowToast.getTextOfLatestToast());

        // Share wraps an ACTION_SEND plain-text intent in a chooser, and its text must equal the
        // copied text exactly.
        actionModeItem(activity, R.id.action_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(copied, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void footnoteMarkerShowsItsTextAndRelationMarkerOpensTheRelatedContent() {
        LawContentViewActivity activity = open("law_id", 1);
        ListView list = list(activity);
        // The row is expanded first so its expanded text view has a layout to take the link
        // position from.
        tap(list, 0);
        // Footnote 1 ends article 4 in block 0, per the class comment.
        touchLink(row(list, 0).getExpandedView(), "footnote://?id=1");
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message);
        assertEquals("منظور از نقل، جابه‌جا کردن مال است بدون آنکه به آن خرابی وارد آید.", message.getText().toString());

        tap(list, 1);
        // Content 5 in block 1 links to content 10.
        touchLink(row(list, 1).getExpandedView(), "link://?id=10");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Recreated, as when the phone turns.
        LawRelationsViewActivity relations = Robolectric.buildActivity(LawRelationsViewActivity.class, intent).setup().recreate().get();
        idle();
        // Recreation must leave a single fragment, not the restored one plus a newly added one.
        assertEquals(1, relations.getSupportFragmentManager().getFragments().size());
        ListView related = list(relations);
        // The related list holds one block, starting with the article the copy test found in block
        // 3.
        assertEquals(1, count(related));
        assertTrue(text(row(related, 0)).startsWith("ماده ۱۸۳ - عقد عبارت است"));
    }

    @Test
    public void aListWithoutHeadersGivesItsExpandableAdapter() {
        // Headers make the list wrap the adapter in a HeaderViewListAdapter. A list given the
        // adapter without headers must hand back the same object from getExpandableAdapter.
        ExpandableListAdapter adapter = (ExpandableListAdapter)
                ((HeaderViewListAdapter) list(open("law_id", 1)).getAdapter()).getWrappedAdapter();
        ExpandableListView plain = new ExpandableListView(RuntimeEnvironment.getApplication());
        plain.setAdapter(adapter);
        assertSame(adapter, plain.getExpandableAdapter());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void drawerCounterKeepsItsPixelSizeOnADenseScreenAndIsCentredVertically() {
        TextView counter = new DrawerItemView(RuntimeEnvironment.getApplication(), null).getCountView();
        // xhdpi has a density of 2, so a size given in dp would come out as 30 pixels; 15 shows
        // the size is set in pixels.
        assertEquals(15f, counter.getTextSize(), 0);
        // Only the vertical part of the gravity is compared.
        assertEquals(Gravity.CENTER_VERTICAL, counter.getGravity() & Gravity.VERTICAL_GRAVITY_MASK);
    }

    @Test
    public void drawerLastVisitedItemReopensTheLastLawAtItsParagraph() {
        // Opening by content id 29 shows that content's law. Pausing stores the last visited
        // content id, and the check below finds its law is 20.
        LawContentViewActivity activity = open("law_content_id", 29);
        controller.pause();
        int last = Configuration.getInstance().getLastVisitedLaw();
        assertEquals(20, Service.getInstance().getLawContentById(last).getLaw().getId());

        FavoriteLawsListActivity other = Robolectric.buildActivity(FavoriteLawsListActivity.class).setup().get();
        // The drawer item must start the reader with the stored content id.
        drawerItem(other, R.id.last_visited_law);
        Intent intent = shadowOf(other).getNextStartedActivity();
        assertEquals(last, intent.getIntExtra("law_content_id", -1));
        activity = open(intent);
        assertEquals("قانون اساسی جمهوری اسلامی ایران", ((TextView) activity.findViewById(R.id.law_title)).getText().toString());
        // Block numbers start at 1, hence the minus one for the row index. The block holding the
        // stored content is opened expanded.
        assertTrue(row(list(activity), Service.getInstance().getLawContentById(last).getBlockNo() - 1).isExpanded());
    }
}
