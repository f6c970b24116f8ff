/*
 * Shows the topics screen as two swipeable tabs, criminal then civil, each holding a
 * TopicsListFragment that gets its LawType from the arguments bundle under
 * TopicsListFragment.GeneralTopic. onCreate builds the pager, then the adapter, then the tab
 * indicator, in that order. The selected tab index is saved under the key "tab", so a recreated
 * activity reopens the same tab. The options menu adds a search view tied to this activity's
 * searchable configuration.
 */
package ir.lorritor.dastoor.app;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;

import com.viewpagerindicator.TabPageIndicator;

import ir.lorritor.dastoor.R;
import ir.lorritor.dastoor.lawservice.model.LawType;
import ir.lorritor.dastoor.util.UiUtils;
import ir.lorritor.dastoor.view.FragmentTabsAdapter;

import org.gardavan.widget.ViewPagerEx;

public class TopicsListActivity extends DrawerActivity {

    private ViewPagerEx mViewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setTitle(R.string.topics_list);

        getDrawerToggle().setDrawerIndicatorEnabled(true);

        setContentView(R.layout.topics_list_activity);

        mViewPager = (ViewPagerEx) findViewById(R.id.pager);
        mViewPager.setPagingEnabled(true);

        TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
        indicator.setTypeface(UiUtils.getTypeface(UiUtils.FontType.TAB));

        FragmentTabsAdapter tabsAdapter = new FragmentTabsAdapter(this);

        // Tab order follows this array, so index 0 is CRIMINAL and index 1 is CIVIL; the fragment
        // throws if the bundle lacks the LawType.
        for (LawType type : new LawType[]{LawType.CRIMINAL, LawType.CIVIL}) {

            Bundle bundle = new Bundle();
            bundle.putSerializable(TopicsListFragment.GeneralTopic, type);
            tabsAdapter.addTab(TopicsListFragment.class, getString(LawType.getTitleResId(type)), bundle);

        }

        // The adapter must be set before the indicator is attached, because the indicator builds
        // its tabs from the pager's adapter.
        mViewPager.setAdapter(tabsAdapter);

        indicator.setViewPager(mViewPager);

        // A restored state reopens the saved tab, or tab 0 if the key is missing; a fresh start
        // selects the last tab, which with two tabs is index 1, CIVIL.
        if (savedInstanceState != null)
            indicator.setCurrentItem(savedInstanceState.getInt("tab", 0));
        else
            indicator.setCurrentItem(tabsAdapter.getCount() - 1);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        outState.putInt("tab", mViewPager.getCurrentItem());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.topics_list_menu, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem menuItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menuItem);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        UiUtils.setTypefaceRecursively(searchView, UiUtils.getDefaultTypeface());

        // The search text field is looked up by id and may be absent, hence the null check before
        // styling its suggestion dropdown.
        SearchView.SearchAutoComplete autoComplete = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);

        if (autoComplete != null) {
            autoComplete.setDropDownBackgroundResource(R.drawable.abc_menu_dropdown_panel);
        }

        return super.onCreateOptionsMenu(menu);
    }
}
