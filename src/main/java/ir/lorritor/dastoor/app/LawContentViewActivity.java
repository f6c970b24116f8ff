/*
 * Shows one law in a two-page pager, its content at index 0 and its table-of-contents tree at
 * index 1, and runs find-in-law from the action bar search box. Typing schedules a delayed search
 * through Finder, whose listener fills a MatrixCursor on the UI thread. SuggestionAdapter shows
 * that cursor as the search drop-down, with an extra trailing row while a find runs. Clicking a
 * suggestion moves the cursor to that row and opens an action mode whose Next and Previous step
 * through the same cursor. Each step jumps LawContentFragment to the hit and highlights the query
 * there.
 */
package ir.lorritor.dastoor.app;

import android.app.SearchManager;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.provider.BaseColumns;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.lorritor.dastoor.R;
import ir.lorritor.dastoor.content.Spanner;
import ir.lorritor.dastoor.lawservice.Finder;
import ir.lorritor.dastoor.lawservice.IService;
import ir.lorritor.dastoor.lawservice.Service;
import ir.lorritor.dastoor.lawservice.model.LawContent;
import ir.lorritor.dastoor.util.UiUtils;
import ir.lorritor.dastoor.view.FragmentTabsAdapter;

import org.gardavan.util.TextUtils;
import org.gardavan.widget.ViewPagerEx;

/**
 * This activity provides a container that displays the content of a law,
 * also other functionalities exists in action bar menu e.g. "Expand All", "Collapse All", "Find In Law".
 */
public class LawContentViewActivity extends DrawerActivity implements SearchView.OnQueryTextListener,
        SearchView.OnSuggestionListener {

    /**
     * Id of the law being shown, used for the visit count, the detail dialog and every find
     * request; it stays -1 when neither intent extra resolves to a law.
     */
    private int lawId;
    private ViewPagerEx viewPager;
    /**
     * Pager positions of the two pages, matching the order the tabs are added in onCreate; the
     * fragment lookups below build their tags from them.
     */
    public static final int LawContentViewFragmentIndex = 0;
    public static final int LawTreeViewFragmentIndex = 1;

    /**
     * Runs on the main thread after the typing pause set in onQueryTextChange. Each find gets a
     * fresh empty cursor with columnNames, so rows from an earlier query never mix in, and
     * changeCursor closes the old cursor. The adapter is enabled before findInLaw starts because
     * its notify overrides drop refreshes while it is disabled.
     */
    private class FindStarter implements Runnable {
        @Override
        public void run() {
            cursor = new MatrixCursor(columnNames);
            suggestionAdapter.changeCursor(cursor);
            suggestionAdapter.setEnabled(true);
            finder.findInLaw(lawId, findQuery, findInLawListener, Color.BLUE);
        }
    }

    /**
     * Created in onCreate, so its delayed FindStarter runs on the main thread; onQueryTextChange
     * clears it before each new post, leaving at most one pending start.
     */
    private Handler findStartingHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		getDrawerToggle().setDrawerIndicatorEnabled(true);

		setContentView(R.layout.law_content_view_activity);
        findStartingHandler = new Handler();

        viewPager = (ViewPagerEx)findViewById(R.id.pager);
        // The transformer gets ids of views on the two pages: the tree root id that
        // LawTreeViewFragment assigns, and a container on the content page.
        viewPager.setPageTransformer(true, new ParallaxTransformer(
                R.id.law_tree_root_view_id, R.id.law_content_quick_return_container));
        viewPager.setPagingEnabled(true);

        FragmentTabsAdapter tabsAdapter = new FragmentTabsAdapter(this);

        // A law_content_id that resolves to a stored item decides the law through that item's law;
        // when the lookup gives null, the law_id extra is used instead.
        int lawContentId = getIntent().getIntExtra("law_content_id", -1);
        LawContent lawContent = Service.getInstance().getLawContentById(lawContentId);
        if (lawContent != null) {
            lawId = lawContent.getLaw().getId();
        }
        else {
            lawId = getIntent().getIntExtra("law_id", -1);
        }

        //Store law visited count.
        Service.getInstance().incrementVisitCount(lawId);

        setTitle(R.string.law_content_view_activity_title);

        // The content page receives both ids, with lawContentId being -1 when no item was
        // requested; the tree page gets no arguments.
        Bundle args = new Bundle();
        args.putInt("law_id", lawId);
        args.putInt("law_content_id", lawContentId);
        tabsAdapter.addTab(LawContentFragment.class, "", args);

        tabsAdapter.addTab(LawTreeViewFragment.class, "", null);

        viewPager.setAdapter(tabsAdapter);
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu items for use in the action bar
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.law_content_menu, menu);

        // Associate searchable configuration with the SearchView
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // The search box is the action view of the search menu item, and this activity receives
        // both its text changes and its suggestion clicks.
        searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(this);
        searchView.setOnSuggestionListener(this);
        UiUtils.setTypefaceRecursively(searchView, UiUtils.getDefaultTypeface());

        // The drop-down background is set only when the inner text field is found under the
        // search_src_text id.
        SearchView.SearchAutoComplete searchAutoComplete
                = (SearchView.SearchAutoComplete)searchView.findViewById(R.id.search_src_text);
        if (searchAutoComplete != null) {
            searchAutoComplete.setDropDownBackgroundResource(R.drawable.abc_menu_dropdown_panel);
        }

        // Create an empty adapter we will use to display the loaded data.
        suggestionAdapter = new SuggestionAdapter(this,
                R.layout.find_in_law_list,
                null,
                new String[] { "text" },
                new int[] { R.id.itemTextView },
                0);

        // The adapter starts with no cursor and disabled, so the drop-down shows nothing until
        // FindStarter installs a cursor and enables it.
        searchView.setSuggestionsAdapter(suggestionAdapter);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Collapse and expand act on the content fragment found by tag and call it without a null
        // check; the tree item only moves the pager, with animation.
        switch (item.getItemId()) {
            case R.id.action_collapse_all:
                getLawContentFragment(getSupportFragmentManager()).collapseAll();
                return true;
            case R.id.action_expand_all:
                getLawContentFragment(getSupportFragmentManager()).expandAll();
                return true;
            case R.id.action_show_law_detail:
                // The dialog is filled with the law loaded for lawId, and setLaw returns the
                // dialog so show can follow.
                new LawDetailDialog(this, R.style.Theme_GardaVan_Dialog_Alert)
                        .setLaw(Service.getInstance().getLawById(lawId)).show();
                return true;
            case R.id.action_show_law_tree:
                viewPager.setCurrentItem(LawTreeViewFragmentIndex, true);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Back leaves the activity only from the content page. On the tree page, back first folds the
     * tree one level, and only when collapseOneStep returns false does it move to the content
     * page. If the tree fragment is not found, back does nothing there.
     */
    @Override
    public void onBackPressed() {
        if (viewPager.getCurrentItem() == LawContentViewFragmentIndex) {
            super.onBackPressed();
        }
        else if (viewPager.getCurrentItem() == LawTreeViewFragmentIndex) {
            LawTreeViewFragment lawTreeViewFragment = getLawTreeViewFragment(getSupportFragmentManager());
            if (lawTreeViewFragment != null && !lawTreeViewFragment.collapseOneStep()) {
                viewPager.setCurrentItem(LawContentViewFragmentIndex, true);
            }
        }
    }

    /**
     * Lets LawTreeViewFragment switch pages with animation.
     */
    public void setCurrentItem(int item) {
        viewPager.setCurrentItem(item, true);
    }

    /**
     * Finds a page by the tag FragmentTabsAdapter builds from the pager id and position. Returns
     * null when that page has not been created or holds another type.
     */
    public static LawContentFragment getLawContentFragment(FragmentManager fragmentManager) {
        LawContentFragment result = null;
        String tag = FragmentTabsAdapter.makeFragmentName(R.id.pager, LawContentViewFragmentIndex);
        if (tag != null) {
            Fragment f = fragmentManager.findFragmentByTag(tag);
            if (f != null && f instanceof LawContentFragment) {
                result = (LawContentFragment)f;
            }
        }
        return result;
    }

    /**
     * Same lookup as above, for the tree page at position 1.
     */
    public static LawTreeViewFragment getLawTreeViewFragment(FragmentManager fragmentManager) {
        LawTreeViewFragment result = null;
        String tag = FragmentTabsAdapter.makeFragmentName(R.id.pager, LawTreeViewFragmentIndex);
        if (tag != null) {
            Fragment f = fragmentManager.findFragmentByTag(tag);
            if (f != null && f instanceof LawTreeViewFragment) {
                result = (LawTreeViewFragment)f;
            }
        }
        return result;
    }

    /**
     * Columns of each result row: the matched item's id under the _id name that CursorAdapter
     * requires, the match bounds within its text, and the text itself with tags removed.
     */
    private String[] columnNames =  { BaseColumns._ID, "startOffset", "endOffset", "text" };

    /**
     * Shows find results in the search drop-down. isEnabled hides the list while a new query waits
     * to start. findEnd adds a trailing row while a find runs, so list positions run one past the
     * cursor rows until onEnd.
     */
    class SuggestionAdapter extends SimpleCursorAdapter {
        private boolean isEnabled = false;

        public SuggestionAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
            super(context, layout, c, from, to, flags);
        }

        /**
         * Enabling invalidates the list so it rebuilds with a nonzero count. On disabling, the
         * flag is already false when notifyDataSetInvalidated runs, so that call returns without
         * notifying, and getCount reports 0 from then on.
         */
        public void setEnabled(boolean enabled) {
            boolean notify = isEnabled != enabled;
            isEnabled = enabled;
            if (notify) {
                notifyDataSetInvalidated();
            }
        }

        /**
         * Highlights each row's matched span in yellow, using the start and end offsets stored
         * with that row.
         */
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            TextView itemTextView = (TextView)view.findViewById(R.id.itemTextView);
            // Set font
            UiUtils.setDefaultTypeface(itemTextView);

            int colIdx = cursor.getColumnIndex("text");
            String text = cursor.getString(colIdx);

            colIdx = cursor.getColumnIndex("startOffset");
            int startOffset = cursor.getInt(colIdx);
            colIdx = cursor.getColumnIndex("endOffset");
            int endOffset = cursor.getInt(colIdx);
            itemTextView.setText(Finder.splitAndHighlight(text, startOffset, endOffset, Color.YELLOW));
        }

        /**
         * Example: with four rows and a find running this gives 5, the last position being the
         * trailing row. After onEnd the same cursor gives 4, and while disabled it gives 0
         * whatever the cursor holds.
         */
        @Override
        public int getCount() {
            if (!isEnabled) {
                return 0;
            }
            if (!findEnd) {
                return super.getCount() + 1;
            }
            return super.getCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The trailing row has no cursor row, so it is inflated here and never bound;
            // super.getView cannot move the cursor to that position.
            if (position == getCount() - 1 && !findEnd) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).
                            inflate(R.layout.find_in_law_list, parent, false);
                }
                TextView itemTextView = (TextView)convertView;
                // Set font
                UiUtils.setDefaultTypeface(itemTextView);
                return convertView;
            }
            else {
                return super.getView(position, convertView, parent);
            }
        }

        /**
         * Both notify overrides ignore calls while disabled, so refreshes requested while a new
         * query waits to start do nothing.
         */
        @Override
        public void notifyDataSetChanged() {
            if (!isEnabled) {
                return;
            }
            super.notifyDataSetChanged();
        }

        @Override
        public void notifyDataSetInvalidated() {
            if (!isEnabled) {
                return;
            }
            super.notifyDataSetInvalidated();
        }
    }

    /**
     * Results of the current query. FindStarter replaces it, and the listener adds rows to it only
     * on the UI thread. Its position is the selected result that Next, Previous and
     * goToSearchResult read.
     */
    private MatrixCursor cursor;

    private SuggestionAdapter suggestionAdapter;
    private String findQuery;

    private SearchView searchView;

    private Finder finder = new Finder();
    /**
     * Written by the find listener's callbacks and read by the adapter on the UI thread; volatile
     * makes each write visible to the other thread. True whenever no find is running.
     */
    private volatile boolean findEnd = true;

    /**
     * Returning false leaves a submit to the SearchView's default handling.
     */
    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    /**
     * Each change cancels the running find and any pending start, hides the drop-down, and
     * schedules a new start 1000 ms later. Example: three letters typed within a second leave one
     * FindStarter, which searches for the full text.
     */
    @Override
    public boolean onQueryTextChange(String s) {
        findQuery = s;
        finder.cancel();
        suggestionAdapter.setEnabled(false);
        findStartingHandler.removeCallbacksAndMessages(null);
        findStartingHandler.postDelayed(new FindStarter(), 1000);
        return true;
    }

    @Override
    public boolean onSuggestionSelect(int position) {
        return false;
    }

    @Override
    public boolean onSuggestionClick(int position) {
        // The list position equals the cursor row. Moving the cursor here sets the result that
        // Next and Previous step from. The trailing row of a running find has no cursor row.
        if (position >= cursor.getCount())
            return true;
        cursor.moveToPosition(position);
        goToSearchResult();
        // The action mode is started once; later clicks reuse it and only update its title.
        if (mActionMode == null) {
            mActionMode = startSupportActionMode(mModalCallback);
            mActionMode.setTitle(Integer.toString(cursor.getCount()));
        }
        setActionTitle();
        return true;
    }

    /**
     * Reads the item id and match start from the cursor's current row, so the cursor must be on a
     * valid row. Installing mFindSpanner before the jump makes the content fragment highlight the
     * query in the item it shows.
     */
    private void goToSearchResult() {
        LawContentFragment lawContentFragment = getLawContentFragment(getSupportFragmentManager());
        int lawContentID = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
        int startOffset = cursor.getInt(cursor.getColumnIndex("startOffset"));
        lawContentFragment.setSpanner(mFindSpanner);
        lawContentFragment.goToLawContent(Service.getInstance().getLawContentById(lawContentID), startOffset);
    }

    /**
     * resultCnt counts hits of the current find and is reset by onStart. Rows enter the cursor
     * only inside runOnUiThread, so the cursor changes on the thread the adapter reads it from.
     */
    private IService.FindListener findInLawListener = new IService.FindListener() {
        int resultCnt = 0;
        @Override
        public void onStart() {
            resultCnt = 0;
            findEnd = false;
        }

        @Override
        public void onEnd() {
            // findEnd is set before the UI work is posted, so the notify below already leaves out
            // the trailing row.
            findEnd = true;
            // Notify data set to update the search internal results.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The toast shows only for a non-empty query that found nothing; an empty
                    // query ends without a message.
                    if (findQuery != null && findQuery.length() > 0 && resultCnt == 0) {
                        UiUtils.makeLongToast(LawContentViewActivity.this, R.string.no_result_in_find_in_law).show();
                    }
                    suggestionAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onResultFound(final LawContent lawContent, final int startOffset, final int endOffset) {
            // The count of this result, read on the UI thread after later results may have come.
            final int count = ++resultCnt;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cursor.addRow(new Object[] { lawContent.getId(), startOffset, endOffset,
                            lawContent.getPureText(LawContent.PureTextType.RemoveAllTags) });
                    // Refreshing on every fifth row limits redraws while hits arrive. Example:
                    // hits 1 to 4 are added without a refresh, hit 5 shows all five, and onEnd
                    // shows any remainder.
                    if (count % 5 == 0) {
                        suggestionAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    };

    /**
     * Action mode used while stepping through results: its menu holds Next and Previous, and
     * closing it removes the highlight spanner from the content page.
     */
    private ActionMode.Callback mModalCallback = new ActionMode.Callback() {

        // Called when action mode is first created. The menu supplied
        // will be used to generate action buttons for the action bar
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Creation reuses the menu setup of onPrepareActionMode, which clears the menu first
            // so repeated prepares do not add duplicate items.
            return onPrepareActionMode(mode, menu);
        }

        // Called to refresh an action mode's action menu whenever it is invalidated.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Inflate our menu from a resource file
            menu.clear();
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.find_in_law_menu, menu);
            return true;
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing mActionMode lets the next suggestion click start a new mode.
            mActionMode = null;
            getLawContentFragment(getSupportFragmentManager()).setSpanner(null);
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_next:
                    // Navigation stops at the first and last result instead of wrapping, and
                    // on a new query's cursor it stops where no result row is.
                    if (cursor.isLast() || !cursor.moveToNext()) return true;
                    goToSearchResult();
                    setActionTitle();
                    return true;
                case R.id.action_prev:
                    if (cursor.isFirst() || !cursor.moveToPrevious()) return true;
                    goToSearchResult();
                    setActionTitle();
                    return true;
            }
            return false;
        }
    };

    private ActionMode mActionMode;

    /**
     * Highlights in yellow the text currently in the search box, which is read again each time a
     * span is applied.
     */
    private Spanner mFindSpanner = new Spanner() {
        @Override
        public CharSequence applySpan(CharSequence s) {
            String query = searchView.getQuery().toString();
            return org.gardavan.util.TextUtils.findStringAndHighlight(s, query, Color.YELLOW);

        }
    };

    /**
     * Saves the first item on screen as the last visited one. Any failure, such as a missing
     * content fragment or no visible item, is printed and ignored, so the pause still completes.
     */
    @Override
    protected void onPause() {
        try {
            Configuration.getInstance().setLastVisitedLaw(
                    getLawContentFragment(getSupportFragmentManager()).getFirstVisibleLawContent().getId());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    /**
     * Needs an active action mode. Example: cursor position 2 with 7 rows formats the string with
     * 3 and 7, and the text is then passed through reshapeToPersianDigit with BIDI_RTL.
     */
    private void setActionTitle() {
        String text = String.format(getResources().getString(R.string.find_result_count), cursor.getPosition() + 1, cursor.getCount());
        text = org.gardavan.util.TextUtils.reshapeToPersianDigit(text, org.gardavan.util.TextUtils.BIDI_RTL);
        mActionMode.setTitle(text);
    }
}
