/*
 * Checks the laws lists as reached from the topics screen, the drawer and a title search, and the
 * sort and filter dialogs that reorder or narrow every type tab. Activities are built with
 * Robolectric, the main looper is idled, and rows are read from a tab's ListView after that tab is
 * selected in the pager. Where one screen starts another, the test takes the started intent and
 * either builds the next activity from it or, for a search that returns to LawsListActivity,
 * passes it to the same controller's newIntent. ManifestSearchManager replaces SearchManager so
 * SearchView submissions find the searchable configuration in the manifest.
 */
package ir.lorritor.dastoor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.SearchView;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Method;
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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.xmlpull.v1.XmlPullParser;

import ir.lorritor.dastoor.R;
import ir.lorritor.dastoor.TestData;
import ir.lorritor.dastoor.lawservice.Service;
import ir.lorritor.dastoor.lawservice.model.Law;
import ir.lorritor.dastoor.lawservice.model.LawType;
import ir.lorritor.dastoor.lawservice.model.Topic;
import ir.lorritor.dastoor.view.FragmentTabsAdapter;
import ir.lorritor.dastoor.widget.MultiChoiceSpinner;

import org.gardavan.widget.ViewPagerEx;

/**
 * The laws lists as the user reaches them. Sample data (law id: type, authority, year):
 * CIVIL 1 (1, 1307), 2 (1, 1310), 3 (1, 1391); CRIMINAL 10 (1, 1392), 11 (1, 1392), 12 (2, 1384);
 * UNKNOWN 20 (3, 1358), 21 (2, 1386). Tabs: 0 UNKNOWN, 1 CRIMINAL, 2 CIVIL.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LawsListActivityTest.ManifestSearchManager.class)
public class LawsListActivityTest {

    /**
     * Reinstalls the sample data before every test, so the ids, authorities and years in the class
     * comment hold for each one.
     */
    @Before
    public void setUp() {
        TestData.install();
    }

    /**
     * Moves the main looper's clock one second ahead and runs every task due by then, so posted
     * and delayed view work is done before the views are read.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Builds the activity through create, start and resume, then idles so the pager and its lists
     * are filled.
     */
    static LawsListActivity start(Intent intent) {
        LawsListActivity activity = Robolectric.buildActivity(LawsListActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Intent for the every-law view, one tab per type; startAllLaws opens it.
     */
    static Intent allLaws() {
        return new Intent(RuntimeEnvironment.getApplication(), LawsListActivity.class)
                .putExtra(LawsListActivity.LawsListViewTypeArg, LawsListActivity.LawsListViewType.AllLaws);
    }

    static LawsListActivity startAllLaws() {
        return start(allLaws());
    }

    static ViewPagerEx pager(LawsListActivity activity) {
        return (ViewPagerEx) activity.findViewById(R.id.pager);
    }

    /** The list of a tab (selected first, as the user does), after the header row. */
    static ListView list(LawsListActivity activity, int tab) {
        // Selection and idling come before getView, so the tab's fragment has been through the
        // pager before its view is read.
        pager(activity).setCurrentItem(tab);
        idle();
        FragmentTabsAdapter adapter = (FragmentTabsAdapter) pager(activity).getAdapter();
        return (ListView) adapter.getItem(tab).getView().findViewById(R.id.laws_list);
    }

    /** Ids of the rows the list shows. */
    static List<Integer> lawIds(ListView list) {
        List<Integer> ids = new ArrayList<>();
        // Starts after the header views: with one header and a count of 4, ids come from positions
        // 1 to 3. A tab with no laws gives an empty list.
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++)
            ids.add(((Law) list.getItemAtPosition(i)).getId());
        return ids;
    }

    static List<Integer> lawIds(LawsListActivity activity, int tab) {
        return lawIds(list(activity, tab));
    }

    static String tabTitle(LawsListActivity activity, int tab) {
        View indicator = activity.findViewById(R.id.indicator);
        // Relies on the indicator's layout: its first child holds one TextView per tab, in pager
        // order, each showing the type and its count in parentheses.
        return ((TextView) ((ViewGroup) ((ViewGroup) indicator).getChildAt(0)).getChildAt(tab)).getText().toString();
    }

    /**
     * The cast to T is unchecked; the type comes from the assignment at the call site, and a
     * dialog of another type fails there with a ClassCastException.
     */
    static <T> T latestDialog() {
        @SuppressWarnings("unchecked")
        T dialog = (T) ShadowDialog.getLatestDialog();
        return dialog;
    }

    static void tapRow(android.app.Dialog dialog, int position) {
        ListView rows = (ListView) dialog.findViewById(R.id.spinner_list);
        // Passes the row's own adapter id with the position, as a real tap on spinner_list would,
        // so the dialog's click handling gets the same values.
        rows.performItemClick(null, position, rows.getItemIdAtPosition(position));
    }

    @Test
    public void tappingATopicListsTheLawsOfThatTopicAndType() {
        TopicsListActivity topics = Robolectric.buildActivity(TopicsListActivity.class).setup().get();
        idle();
        // The selected tab is CIVIL; its first topic is "اموال" (laws 1 and 2).
        ViewPagerEx topicsPager = (ViewPagerEx) topics.findViewById(R.id.pager);
        // For topics, the tab fragment's view is itself the ListView.
        ListView topicList = (ListView) ((FragmentTabsAdapter) topicsPager.getAdapter()).getItem(topicsPager.getCurrentItem()).getView();
        topicList.performItemClick(null, 0, topicList.getItemIdAtPosition(0));

        // A single topic gives one page with the indicator hidden, listing only that topic's laws
        // under the topic's title.
        ActivityController<LawsListActivity> controller =
                Robolectric.buildActivity(LawsListActivity.class, shadowOf(topics).getNextStartedActivity()).setup();
        idle();
        LawsListActivity laws = controller.get();
        assertEquals(1, pager(laws).getAdapter().getCount());
        assertEquals(View.GONE, laws.findViewById(R.id.indicator).getVisibility());
        assertEquals(Arrays.asList(1, 2), lawIds(laws, 0));
        assertEquals(((Topic) topicList.getItemAtPosition(0)).getTitle(),
                ((TextView) laws.findViewById(R.id.laws_list_title)).getText().toString());

        // A title search typed on this screen shows its three tabs with their counts.
        searchView(laws).setQuery("آیین", true);
        // The search returns as a new intent to the same controller; the screen switches to three
        // tabs, and the CRIMINAL title counts laws 11 and 12.
        controller.newIntent(shadowOf(laws).getNextStartedActivity());
        idle();
        assertEquals(View.VISIBLE, laws.findViewById(R.id.indicator).getVisibility());
        assertEquals(laws.getString(R.string.criminal) + "(2)", tabTitle(laws, 1));
    }

    @Test
    public void drawerLawsListItemShowsAllLawsInOneTabPerTypeWithCounts() {
        TopicsListActivity topics = Robolectric.buildActivity(TopicsListActivity.class).setup().get();
        idle();
        // The drawer layout is the grandparent of the drawer's scroll view.
        DrawerLayout drawer = (DrawerLayout) topics.findViewById(R.id.drawer_scrollview).getParent().getParent();
        drawer.openDrawer(GravityCompat.START, false);
        idle();
        drawer.findViewById(R.id.laws_list).performClick();
        // Robolectric draws no frames, so the drawer's closing slide is finished here.
        drawer.closeDrawer(GravityCompat.START, false);
        idle();

        // The drawer item starts the every-law list: three tabs, opened on tab 2 (CIVIL), each
        // title carrying its count from the sample data.
        LawsListActivity laws = start(shadowOf(topics).getNextStartedActivity());
        assertEquals(3, pager(laws).getAdapter().getCount());
        assertEquals(2, pager(laws).getCurrentItem());
        assertEquals(laws.getString(R.string.civil) + "(3)", tabTitle(laws, 2));
        assertEquals(laws.getString(R.string.criminal) + "(3)", tabTitle(laws, 1));
        assertEquals(laws.getString(R.string.unknown) + "(2)", tabTitle(laws, 0));
        assertEquals(Arrays.asList(1, 2, 3), lawIds(laws, 2));
        assertEquals(Arrays.asList(10, 11, 12), lawIds(laws, 1));
        assertEquals(Arrays.asList(20, 21), lawIds(laws, 0));
    }

    static String title(BaseActionBarActivity activity) {
        // Reads the custom action bar view's title, where a search screen shows the phrase.
        return ((TextView) activity.getSupportActionBar().getCustomView().findViewById(R.id.action_bar_title)).getText().toString();
    }

    /** The action bar's SearchView, as the activity sets it up. */
    static SearchView searchView(BaseActionBarActivity activity) {
        // A fresh MenuBuilder is passed to onCreateOptionsMenu so the activity inflates and sets
        // up its SearchView in it, and the returned view is the one the activity's menu code
        // configured.
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        return (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
    }

    @Test
    public void submittingATitlePhraseListsTheMatchingLawsHighlighted() {
        TopicsListActivity topics = Robolectric.buildActivity(TopicsListActivity.class).setup().get();
        // setQuery with submit true fires the submit path; the started intent must be an
        // ACTION_SEARCH, which the laws screen is then built from.
        searchView(topics).setQuery("آیین", true);
        Intent search = shadowOf(topics).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEARCH, search.getAction());

        ActivityController<LawsListActivity> controller = Robolectric.buildActivity(LawsListActivity.class, search).setup();
        idle();
        LawsListActivity laws = controller.get();
        assertEquals("آیین", title(laws));
        // The phrase is in the titles of laws 11, 12 and 21, so CRIMINAL lists two, UNKNOWN one
        // and CIVIL none.
        assertEquals(Arrays.asList(11, 12), lawIds(laws, 1));
        assertEquals(Arrays.asList(21), lawIds(laws, 0));
        assertEquals(Arrays.asList(), lawIds(laws, 2));
        ListView list = list(laws, 1);
        // Child 0 is the header row, so child 1 is law 11's row; its title must carry one
        // background span covering exactly the phrase.
        Spanned title = (Spanned) ((TextView) list.getChildAt(1).findViewById(R.id.law_title)).getText();
        BackgroundColorSpan[] spans = title.getSpans(0, title.length(), BackgroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals("آیین", title.subSequence(title.getSpanStart(spans[0]), title.getSpanEnd(spans[0])).toString());

        // From the laws screen, a phrase that no title holds: three empty tabs. The manifest makes
        // LawsListActivity singleTop, so the search comes back to this screen as a new intent.
        searchView(laws).setQuery("ناموجود", true);
        controller.newIntent(shadowOf(laws).getNextStartedActivity());
        idle();
        assertEquals("ناموجود", title(laws));
        // Every tab is empty, and the titles still show their counts, here zero.
        for (int tab = 0; tab < 3; tab++)
            assertTrue(lawIds(laws, tab).isEmpty());
        assertEquals(laws.getString(R.string.civil) + "(0)", tabTitle(laws, 2));
    }

    @Test
    public void choosingAnOrderReordersEveryTab() {
        LawsListActivity laws = startAllLaws();
        // The sort item opens a single-choice MultiChoiceDialog with the default order first and
        // checked.
        shadowOf(laws).clickMenuItem(R.id.action_sort);
        MultiChoiceDialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        ListView rows = (ListView) dialog.findViewById(R.id.spinner_list);
        assertEquals(laws.getString(R.string.laws_list_order_default), rows.getItemAtPosition(0).toString());
        assertEquals(0, rows.getCheckedItemPosition());

        tapRow(dialog, 1); // new to old
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        // New to old by year: CIVIL 1391, 1310, 1307 gives 3, 2, 1; laws 10 and 11 share 1392 and
        // come out 11, 10, ahead of 12 (1384); UNKNOWN puts 21 (1386) before 20 (1358).
        assertEquals(Arrays.asList(3, 2, 1), lawIds(laws, 2));
        assertEquals(Arrays.asList(11, 10, 12), lawIds(laws, 1));
        assertEquals(Arrays.asList(21, 20), lawIds(laws, 0));

        shadowOf(laws).clickMenuItem(R.id.action_sort);
        dialog = latestDialog();
        rows = (ListView) dialog.findViewById(R.id.spinner_list);
        assertEquals("the dialog shows the current order", 1, rows.getCheckedItemPosition());
        tapRow(dialog, 2);
        // Row 2 is tapped and then cancelled, so the dialog's check must go back to row 1.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("cancel puts the shown order back", 1, rows.getCheckedItemPosition());
    }

    @Test
    public void filterByAuthorityAndTypedYearsNarrowsEveryTabAndIsShownAgain() {
        // The screen is recreated first, as when the phone turns.
        LawsListActivity laws = Robolectric.buildActivity(LawsListActivity.class, allLaws()).setup().recreate().get();
        idle();
        shadowOf(laws).clickMenuItem(R.id.action_filter);
        LawsListFilterDialog filter = latestDialog();
        // The authority spinner starts on its any-authority text.
        MultiChoiceSpinner authorities = (MultiChoiceSpinner) filter.findViewById(R.id.approval_authority_spinner);
        assertEquals(laws.getString(R.string.any_approval_audorithy), authorities.getText().toString());

        authorities.performClick();
        MultiChoiceDialog choice = latestDialog();
        tapRow(choice, 1); // the first authority, by its order: id 1
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After OK, the spinner shows the chosen authority's name in place of the any-authority
        // text.
        String authority = authorities.getText().toString();
        assertEquals("مجلس شورای اسلامی", authority);
        // Typed with Persian digits.
        ((EditText) filter.findViewById(R.id.from_edit_text)).setText("۱۳۹۱");
        ((EditText) filter.findViewById(R.id.to_edit_text)).setText("۱۳۹۲");
        // Authority 1 and years 1391 to 1392 with both ends included: CIVIL keeps 3 (1391),
        // CRIMINAL keeps 10 and 11 (1392) but not 12 (authority 2, 1384), and UNKNOWN keeps none
        // (authorities 3 and 2).
        filter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(Arrays.asList(3), lawIds(laws, 2));
        assertEquals(Arrays.asList(10, 11), lawIds(laws, 1));
        assertEquals(Arrays.asList(), lawIds(laws, 0));
        assertEquals(laws.getString(R.string.civil) + "(1)", tabTitle(laws, 2));
        assertEquals(laws.getString(R.string.criminal) + "(2)", tabTitle(laws, 1));

        // Reopened, the dialog shows the same authority and the years in Latin digits, so the
        // Persian digits typed earlier were converted.
        shadowOf(laws).clickMenuItem(R.id.action_filter);
        filter = latestDialog();
        assertEquals(authority, ((TextView) filter.findViewById(R.id.approval_authority_spinner)).getText().toString());
        assertEquals("1391", ((EditText) filter.findViewById(R.id.from_edit_text)).getText().toString());
        assertEquals("1392", ((EditText) filter.findViewById(R.id.to_edit_text)).getText().toString());
    }

    @Test
    public void okWithNoRowCheckedAsksForOneAndKeepsTheChoiceOpen() {
        LawsListActivity laws = startAllLaws();
        shadowOf(laws).clickMenuItem(R.id.action_filter);
        LawsListFilterDialog filter = latestDialog();
        filter.findViewById(R.id.approval_authority_spinner).performClick();
        MultiChoiceDialog choice = latestDialog();
        tapRow(choice, 0); // unchecks "all", the only checked row
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // OK with nothing checked leaves the choice open and shows a message dialog over it asking
        // for at least one row.
        assertTrue(choice.isShowing());
        MessageDialog notice = latestDialog();
        assertTrue(notice.isShowing());
        assertEquals(laws.getString(R.string.message_select_one_atleast),
                ((TextView) notice.findViewById(R.id.message)).getText().toString());
    }

    /**
     * The small screen lets the three rows scroll under the quick-return header.
     */
    @Test
    @Config(qualifiers = "w320dp-h160dp")
    public void topicHeaderHidesWhileScrollingDownAndReturnsOnScrollUp() {
        Topic topic = null; // "دادرسی کیفری": laws 10, 11 and 12
        // Picks topic 5 from the CRIMINAL topics to build a single-topic intent.
        for (Topic candidate : Service.getInstance().getTopicList(LawType.CRIMINAL))
            if (candidate.getId() == 5)
                topic = candidate;
        LawsListActivity laws = start(new Intent(RuntimeEnvironment.getApplication(), LawsListActivity.class)
                .putExtra(LawsListActivity.LawsListViewTypeArg, LawsListActivity.LawsListViewType.SpecificTopicLaws)
                .putExtra(LawsListActivity.Parameter, topic)
                .putExtra(LawsListActivity.Type, LawType.CRIMINAL));
        ListView list = list(laws, 0);
        View header = laws.findViewById(R.id.quick_return_layout);
        // The header is laid out with a height and starts with no shift.
        assertTrue(header.getHeight() > 0);
        assertEquals(0f, header.getTranslationY(), 0);

        // At first the header goes up with the rows, then it is out of sight.
        list.scrollListBy(header.getHeight() / 2);
        idle();
        assertTrue(header.getTranslationY() < 0);
        // Half a header's scroll moves the header with the rows: its shift equals the first row's
        // top, a negative value.
        assertEquals(list.getChildAt(0).getTop(), header.getTranslationY(), 0);
        list.scrollListBy(header.getHeight());
        idle();
        // Scrolling further holds the shift at minus the header's height, fully out of sight.
        assertEquals(-header.getHeight(), header.getTranslationY(), 0);
        // Any scroll up brings it back into sight, before the top of the list is reached.
        list.scrollListBy(-header.getHeight() / 2);
        idle();
        // Half a header's scroll back up shows part of it again while the first row's top is still
        // above the header's shift, so the list is not back at its start.
        assertTrue(header.getTranslationY() > -header.getHeight());
        assertTrue(list.getChildAt(0).getTop() < header.getTranslationY());
    }

    /**
     * Robolectric's SearchManager knows no searchable activity; this one reads them from the
     * manifest as the system does: the activity's own android.app.searchable, or the one its
     * android.app.default_searchable names.
     */
    @Implements(SearchManager.class)
    public static class ManifestSearchManager {
        @Implementation
        protected SearchableInfo getSearchableInfo(ComponentName component) throws Exception {
            Context context = RuntimeEnvironment.getApplication();
            PackageManager pm = context.getPackageManager();
            Bundle meta = pm.getActivityInfo(component, PackageManager.GET_META_DATA).metaData;
            String target = meta == null ? null : meta.getString("android.app.default_searchable");
            if (target != null) {
                component = new ComponentName(context, target.startsWith(".") ? context.getPackageName() + target : target);
                meta = pm.getActivityInfo(component, PackageManager.GET_META_DATA).metaData;
            }
            // Bundle.getInt gives 0 for a missing key, so with no meta-data or no searchable
            // resource there is no SearchableInfo.
            if (meta == null || meta.getInt("android.app.searchable") == 0)
                return null;
            XmlPullParser xml = context.getResources().getXml(meta.getInt("android.app.searchable"));
            // The searchable XML is parsed by SearchableInfo's private static getActivityMetaData,
            // reached by reflection and called with a null receiver; any failure, such as an
            // unknown component in getActivityInfo, is thrown out of the method.
            Method parse = SearchableInfo.class.getDeclaredMethod("getActivityMetaData", Context.class, XmlPullParser.class, ComponentName.class);
            parse.setAccessible(true);
            return (SearchableInfo) parse.invoke(null, context, xml, component);
        }
    }
}
