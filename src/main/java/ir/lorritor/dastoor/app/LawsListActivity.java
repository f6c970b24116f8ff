/*
 * Shows a paged list of laws whose content depends on the launching intent: every law, the laws of
 * one topic, or the laws whose title matches a search query. Both onCreate and onNewIntent run
 * updateIntentForFind, which rewrites a search intent into the FindInLawsTitle form. They then run
 * handleIntent, which checks the extras and rebuilds the tab adapter with one LawsListFragment per
 * tab. The sort and filter menu items open dialogs whose results are stored in selectedOrder and
 * lawFilter and pushed to every tab by forwardCriteriaToChilds. The current tab index is saved
 * under "tab" and restored when the tabs are rebuilt.
 */
package ir.lorritor.dastoor.app;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;

import com.viewpagerindicator.TabPageIndicator;

import ir.lorritor.dastoor.R;
import ir.lorritor.dastoor.lawservice.LawFilter;
import ir.lorritor.dastoor.lawservice.Order;
import ir.lorritor.dastoor.lawservice.model.LawType;
import ir.lorritor.dastoor.lawservice.model.Topic;
import ir.lorritor.dastoor.util.DataValue;
import ir.lorritor.dastoor.util.UiUtils;
import ir.lorritor.dastoor.view.FragmentTabsAdapter;
import ir.lorritor.dastoor.view.Spinners;

import java.io.Serializable;

import org.gardavan.widget.ViewPagerEx;

public class LawsListActivity extends DrawerActivity {
    /**
     * Selects how handleIntent builds the tabs: AllLaws and FindInLawsTitle get three tabs, and
     * SpecificTopicLaws gets one.
     */
    public enum LawsListViewType {
        AllLaws,
        SpecificTopicLaws,
        FindInLawsTitle
    }
    /**
     * Keys shared by intent extras and fragment arguments; Parameter holds a Topic for
     * SpecificTopicLaws or the query String for FindInLawsTitle, and Type is copied only to the
     * single topic tab.
     */
    public static final String LawsListViewTypeArg = "LawsListViewTypeArg";
    public static final String Parameter = "Parameter";
    public static final String Type = "LawType";
	private FragmentTabsAdapter mTabsAdapter;
	private ViewPagerEx mViewPager;
    private TabPageIndicator mTabPageIndicator;
    /**
     * One entry per Order constant, valued with its position in Order.values(), so a row picked in
     * the sort dialog maps straight back to an Order.
     */
    private DataValue[] mOrderByList;
    private LawFilter lawFilter;
    /**
     * Starts as DefaultRank; lawFilter stays null until the filter dialog returns a result, and
     * forwardCriteriaToChilds passes it on even while null.
     */
    private Order selectedOrder;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.laws_list_activity);

        getDrawerToggle().setDrawerIndicatorEnabled(true);

        mViewPager = (ViewPagerEx) findViewById(R.id.pager);
        mViewPager.setPagingEnabled(true);

        mTabPageIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        mTabPageIndicator.setTypeface(UiUtils.getTypeface(UiUtils.FontType.TAB));
        mTabPageIndicator.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_size_small));

        Order[] orders = Order.values();
        mOrderByList = new DataValue[orders.length];
        for (int i = 0; i < mOrderByList.length; i++)
            mOrderByList[i] = new DataValue(getString(Order.getTitleResId(Order.values()[i])), i);

        selectedOrder = Order.DefaultRank;


        // -1 means no saved tab, which makes handleIntent fall back to the last tab.
        int selectedTab = -1;
        if (savedInstanceState != null)
            selectedTab = savedInstanceState.getInt("tab", -1);

        // Must run before handleIntent, which rejects an intent without a LawsListViewTypeArg
        // extra; a search intent has none until this adds it.
        updateIntentForFind();

        handleIntent(selectedTab);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        // Replaces the stored intent so updateIntentForFind and handleIntent, which both read
        // getIntent(), see the new one; -1 is passed because the tabs are rebuilt for new content.
        setIntent(intent);

        updateIntentForFind();

        handleIntent(-1);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Read back in onCreate; for example, saving 1 reopens the second tab after a rotation,
        // since the same three tabs are built again.
        outState.putInt("tab", mViewPager.getCurrentItem());
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.

        getMenuInflater().inflate(R.menu.laws_list_menu, menu);

        // Associate searchable configuration with the SearchView
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView =
                (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));

        UiUtils.setTypefaceRecursively(searchView, UiUtils.getDefaultTypeface());
        // The text field is found by id and may be missing, hence the null check before its
        // suggestion drop-down is styled.
        SearchView.SearchAutoComplete textView = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        if (textView != null)
            textView.setDropDownBackgroundResource(R.drawable.abc_menu_dropdown_panel);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {

            case R.id.action_sort:

                Spinners.DataValueSpinnerAdapter spinnerAdapter = new Spinners.DataValueSpinnerAdapter(LawsListActivity.this, R.layout.spinner_single_choice_dropdown_item,
                        R.id.text_view, mOrderByList);
                // With no reset row every row is an order, so the position the dialog reports
                // indexes Order.values() directly.
                spinnerAdapter.enableResetEntry(false);

                MultiChoiceDialog orderDialog = new MultiChoiceDialog(LawsListActivity.this, R.style.Theme_GardaVan_Dialog_Alert);
                // Single choice
                orderDialog.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
                orderDialog.setTypeface(UiUtils.getDefaultTypeface());
                orderDialog.setAdapter(spinnerAdapter);
                orderDialog.setTitle(R.string.select_order);
                orderDialog.setIcon(R.drawable.ic_action_sort_by);
                // Checks the row of the current order so the dialog opens with it selected.
                orderDialog.setItemChecked(Order.getIndex(selectedOrder), true);
                orderDialog.setOnItemSelectedListener(onOrderSelectedListener);
                orderDialog.show();

                return true;

            case R.id.action_filter:

                LawsListFilterDialog filterDialog = new LawsListFilterDialog(LawsListActivity.this, R.style.Theme_GardaVan_Dialog_NoBorder);

                // Before the first filter is applied there is nothing to restore, and the dialog
                // keeps the defaults it sets up itself.
                if ( lawFilter != null)
                    filterDialog.setCurrentFilter(lawFilter);

                filterDialog.setOnDialogResult(new LawsListFilterDialog.OnDialogResult() {
                    @Override
                    public void onLawsListFilter(LawFilter filter) {
                        lawFilter = filter;

                        forwardCriteriaToChilds();
                    }
                });
                filterDialog.show();

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }



    private MultiChoiceDialog.OnItemSelectedListener onOrderSelectedListener = new MultiChoiceDialog.OnItemSelectedListener() {
        @Override
        public void onItemSelected(int position) {
            // Relies on the rows being in Order.values() order, as mOrderByList is built in
            // onCreate.
            selectedOrder = Order.values()[position];

            forwardCriteriaToChilds();
        }
    };



    /**
     * Only a search action is changed: its query is copied into Parameter and the view type is set
     * to FindInLawsTitle, so a search goes down the same path as an explicit find intent. Other
     * intents pass through untouched.
     */
    private void updateIntentForFind() {
        Intent intent = getIntent();

        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            final String query = intent.getStringExtra(SearchManager.QUERY);

            intent.putExtra(LawsListActivity.LawsListViewTypeArg, LawsListViewType.FindInLawsTitle);
            intent.putExtra(LawsListActivity.Parameter, query);
        }
    }


	@SuppressWarnings("deprecation")
	private void handleIntent(int selectedTab) {
        // A missing or wrongly typed extra ends in a RuntimeException rather than an empty list.
        Serializable extra = getIntent().getSerializableExtra(LawsListViewTypeArg);
        if (extra == null || !(extra instanceof LawsListViewType))
            throw new RuntimeException("Type of law list should be set!");

        LawsListViewType type = (LawsListViewType) extra;

        switch (type) {
            case AllLaws:
                setTitle(R.string.laws_list);

                break;
            case SpecificTopicLaws:
                // LawsListViewType.SpecificTopicLaws - Parameter: Topic
                extra = getIntent().getSerializableExtra(Parameter);
                if (extra == null || !(extra instanceof Topic))
                    throw new RuntimeException("In case of showing laws of specific subject, topic should be set!");

                setTitle(R.string.laws_list);

                break;
            case FindInLawsTitle:
                // LawsListViewType.FindInLawsTitle - Parameter: String
                extra = getIntent().getSerializableExtra(Parameter);
                if (extra == null || !(extra instanceof String))
                    throw new RuntimeException("In case of find in laws list, find phrase should be set!");

                // Search results are titled with the query itself, while both other types use the
                // plain laws list title.
                setTitle((String) extra);

                break;
        }

		// The adapter is rebuilt on every call, so a new intent replaces all tabs. The old tabs'
		// fragments are removed first: the pager finds pages by tag, and would show them again.
		if (mTabsAdapter != null) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			for (int i = 0; i < mTabsAdapter.getCount(); i++) {
				Fragment fragment = getSupportFragmentManager().findFragmentByTag(
						FragmentTabsAdapter.makeFragmentName(mViewPager.getId(), i));
				if (fragment != null)
					transaction.remove(fragment);
			}
			// Committed at once so the old fragments are gone before the new adapter is attached
			// below.
			transaction.commitNowAllowingStateLoss();
		}
		mTabsAdapter = new FragmentTabsAdapter(this);

        // Tab order follows this array; with no saved tab the last tab, CIVIL, is selected.
        LawType[] lawTypeList = new LawType[] {LawType.UNKNOWN, LawType.CRIMINAL, LawType.CIVIL};

        // AllLaws and FindInLawsTitle get one tab per law type;
        // SpecificTopicLaws gets a single tab with the Topic and LawType passed through.
        if (type.equals(LawsListViewType.AllLaws) || type.equals(LawsListViewType.FindInLawsTitle)) {
            for (LawType lawType: lawTypeList) {
                Bundle args = new Bundle();
                args.putSerializable("GeneralTopic", lawType);
                args.putSerializable(LawsListViewTypeArg, type);

                // For AllLaws this extra is never checked and may be absent, in which case null is
                // stored.
                args.putSerializable(Parameter, getIntent().getSerializableExtra(Parameter));

                mTabsAdapter.addTab(LawsListFragment.class, getString(LawType.getTitleResId(lawType)), args);
            }

            // Shown again after a single topic's list hid it.
            mTabPageIndicator.setVisibility(View.VISIBLE);
        } else if (type.equals(LawsListViewType.SpecificTopicLaws)) {
            Bundle args = new Bundle();
            args.putSerializable(LawsListViewTypeArg, type);
            args.putSerializable(Parameter, getIntent().getSerializableExtra(Parameter));
            // The Type extra is passed through to the fragment as given.
            args.putSerializable(Type, getIntent().getSerializableExtra(Type));

            mTabsAdapter.addTab(LawsListFragment.class, "", args);

            // Hide the tab indicator
            mTabPageIndicator.setVisibility(View.GONE);
        }

        // Each tab's count reaches its title when its fragment is built: all tabs are kept built.
        mViewPager.setOffscreenPageLimit(lawTypeList.length - 1);
        mViewPager.setAdapter(mTabsAdapter);
        mTabPageIndicator.setViewPager(mViewPager);

		// Restores a saved tab only when it exists in the new set: a saved 2 works with three tabs
		// but falls back to 0, the only tab, for a single topic.
		if (selectedTab >= 0 && selectedTab < mTabsAdapter.getCount())
			mTabPageIndicator.setCurrentItem(selectedTab);
        else
            mTabPageIndicator.setCurrentItem(mTabsAdapter.getCount() - 1);
	}


    /**
     * Finds the fragment's page and, for a valid index and a non-null title, stores the title; the
     * indicator is redrawn from a posted Runnable, so the refresh runs on a later pass of the UI
     * thread instead of inside the caller.
     */
    public void updateTabTitle(Fragment fragment, String title) {
        int index = mTabsAdapter.getItemPosition(fragment);

        if (index >= 0 && index < mTabsAdapter.getCount() && title != null) {
            mTabsAdapter.setPageTitle(index, title);

            mTabPageIndicator.post(new Runnable() {
                @Override
                public void run() {
                    mTabPageIndicator.notifyDataSetChanged();
                }
            });
        }
    }


    /**
     * Sends the same order and filter to every LawsListFragment tab so all tabs stay sorted and
     * filtered alike; lawFilter may still be null if only the order has been chosen.
     */
    private void forwardCriteriaToChilds() {
        for (int i = 0; i < mTabsAdapter.getCount(); i++) {
            Fragment fragment  = mTabsAdapter.getItem(i);

            if (fragment != null && fragment instanceof LawsListFragment) {
                LawsListFragment lawsList = (LawsListFragment) fragment;

                lawsList.setOrder(selectedOrder);
                lawsList.setLawFilter(lawFilter);
            }
        }
    }

}
