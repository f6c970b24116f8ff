/*
 * Feeds a view pager one fragment per tab, built on first use from the class and arguments given
 * to addTab. mTabs and mFragments are parallel lists: each addTab appends a descriptor and an
 * empty slot, and getItem fills that slot when first asked. instantiateItem then overwrites the
 * slot with the fragment the pager really shows, and getItemPosition looks fragments up in these
 * slots.
 */
package ir.lorritor.dastoor.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;

import java.util.ArrayList;

public class FragmentTabsAdapter extends FragmentPagerAdapter {

    private final Context mContext;
    private final ArrayList<TabInfo> mTabs = new ArrayList<>();
    private final ArrayList<Fragment> mFragments = new ArrayList<>();

    public FragmentTabsAdapter(AppCompatActivity activity) {
        super(activity.getSupportFragmentManager());
        mContext = activity;
    }

    public void addTab(Class<?> tabClass, String title, Bundle args) {
        mTabs.add(new TabInfo(tabClass, title, args));
        // A null slot keeps both lists the same length until getItem fills it.
        mFragments.add(null);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mTabs.size();
    }


    @Override
    public Fragment getItem(int position) {
        Fragment fragment = mFragments.get(position);
        if (fragment == null) {
            TabInfo info = mTabs.get(position);
            // Creates the fragment by class name and hands it the tab's arguments.
            fragment = Fragment.instantiate(mContext, info.classType.getName(), info.args);
            mFragments.set(position, fragment);
        }
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // After a restore the pager shows the fragment that the fragment manager kept, not the
        // one getItem made: that shown fragment is the one kept for this position.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        mFragments.set(position, fragment);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTabs.get(position).title;
    }

    @Override
    public int getItemPosition(Object object) {
        if (object != null && object instanceof Fragment)
            return mFragments.indexOf(object);
        return POSITION_UNCHANGED;
    }

    public void setPageTitle(int position, String title) {
        // Positions outside the tabs are ignored.
        if (position < 0 || position >= mTabs.size())
            return;
        TabInfo info = mTabs.get(position);
        info.title = title;
        // Makes the pager read the titles again.
        notifyDataSetChanged();
    }

    public static String makeFragmentName(int viewId, int index) {
        // Builds a tag in the form FragmentPagerAdapter gives its fragments, so a caller can look
        // up a tab's fragment by pager id and index.
        return "android:switcher:" + viewId + ":" + index;
    }


    // Wrapper for tab info
    static final class TabInfo {
        private Class<?> classType;
        private String title;
        private Bundle args;

        TabInfo(Class<?> classType, String title, Bundle args) {
            this.classType = classType;
            this.title = title;
            this.args = args;
        }
    }
}
