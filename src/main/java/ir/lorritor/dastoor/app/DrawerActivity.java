/*
 * Hosts each screen's content inside a DrawerLayout built in code, with the navigation drawer
 * inflated from R.layout.drawer and the screen's own layout kept at child index 0 by the
 * setContentView overrides. A drawer tap only records the item id in the layout's tag and closes
 * the drawer. The toggle's onDrawerClosed then reads that tag and starts the matching screen, so
 * navigation waits for the drawer to finish closing. An "open_drawer" intent extra makes onResume
 * schedule the drawer to open after one second, and onPause cancels it while still pending.
 */
package ir.lorritor.dastoor.app;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import ir.lorritor.dastoor.R;
import ir.lorritor.dastoor.widget.DrawerItemView;

public class DrawerActivity extends BaseActionBarActivity {

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * Bound to the looper of the thread that constructs the activity, so the delayed runnable runs
     * on that thread.
     */
    private final Handler mDrawerHandler = new Handler();
    private Runnable mOpenDrawerRunnable = new Runnable() {
        @Override
        public void run() {
            mDrawerLayout.openDrawer(GravityCompat.START);
            // Clearing the flag after opening keeps a later onResume from opening the drawer
            // again.
            mOpenDrawer = false;
        }
    };

    /**
     * Set from the "open_drawer" extra in onCreate; while it is true, each onResume schedules the
     * drawer to open.
     */
    private boolean mOpenDrawer;
    /**
     * The current support action mode, or null; the wrapping callback in startSupportActionMode
     * resets it so onBackPressed can tell whether a mode is showing.
     */
    private ActionMode actionMode;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.app_title);

        createDrawerLayout();
        // Calls the base implementation directly, because this class's override would try to add
        // the DrawerLayout into itself.
        super.setContentView(mDrawerLayout);
        getDrawerToggle().setDrawerIndicatorEnabled(true);

        Intent intent = getIntent();
        if (intent != null) {
            mOpenDrawer = intent
                    .getBooleanExtra("open_drawer", false);

        }
        // Looked up once after the drawer is inflated; onDrawerOpened enables it only when the
        // stored last visited law is not -1.
        lastVisitedLawItem = (DrawerItemView) findViewById(R.id.last_visited_law);
    }

    @Override
    public void setContentView(int layoutResID) {
        // With a null parent the inflated root gets no layout params from a container; placing it
        // is left to the View overload.
        View view = getLayoutInflater().inflate(layoutResID, null, false);
        setContentView(view);
    }

    @Override
    public void setContentView(View view) {
        // createDrawerLayout leaves the content slot at index 0 plus the inflated drawer, so a
        // count of 2 means a content view is present and gets replaced; the first call replaces
        // the empty FrameLayout placeholder.
        if (mDrawerLayout.getChildCount() == 2) {
            mDrawerLayout.removeViewAt(0);
        }
        // Index 0 keeps the content as the first child, beneath the drawer, which is where
        // DrawerLayout expects its main content.
        mDrawerLayout.addView(view, 0);
    }

    @Override
    public ActionMode startSupportActionMode(ActionMode.Callback callback) {
        // Wraps the caller's callback: every event is forwarded unchanged, and only
        // onDestroyActionMode also resets the actionMode field.
        actionMode = super.startSupportActionMode(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                return callback.onCreateActionMode(actionMode, menu);
            }

            @Override
            public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                return callback.onPrepareActionMode(actionMode, menu);
            }

            @Override
            public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
                return callback.onActionItemClicked(actionMode, menuItem);
            }

            @Override
            public void onDestroyActionMode(ActionMode actionMode) {
                callback.onDestroyActionMode(actionMode);
                DrawerActivity.this.actionMode = null;
            }
        });
        return actionMode;
    }

    @Override
    public void onBackPressed() {
        // Back unwinds one layer per press: open drawer, then expanded action view, then action
        // mode, then the default behaviour.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            // collapseActionView returns true when it collapsed an expanded action view, and then
            // that collapse is the only effect of this press.
            if (!getSupportActionBar().collapseActionView()) {
                // no action view was collapsed
                if (actionMode != null) {
                    actionMode.finish();
                } else {
                    super.onBackPressed();
                }
            }
        }
    }


    private DrawerItemView lastVisitedLawItem;

    @SuppressLint("NewApi")
    private void createDrawerLayout() {
        mDrawerLayout = new DrawerLayout(this);
        mDrawerLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        getLayoutInflater().inflate(R.layout.drawer, mDrawerLayout, true);

        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.container_view_id);
        mDrawerLayout.addView(container, 0);

        ViewTreeObserver viewTreeObserver = mDrawerLayout.getViewTreeObserver();
        // Runs once, after the first layout pass when heights are known; it removes itself first,
        // using the JELLY_BEAN method name or the older name below that level.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mDrawerLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    mDrawerLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                ScrollView drawerScrollView = (ScrollView) mDrawerLayout.findViewById(R.id.drawer_scrollview);
                int drawerScrollViewChildHeight = drawerScrollView.getChildAt(0).getHeight();

                // The drawer scrolls when its child is taller than the scroll view's height minus
                // vertical padding; e.g. height 600 with padding 10 and 10 leaves 580, so a child
                // of 700 hides the logo layout and one of 500 shows it.
                boolean isScrollable = drawerScrollView.getHeight() - drawerScrollView.getPaddingTop() - drawerScrollView.getPaddingBottom() < drawerScrollViewChildHeight;
                mDrawerLayout.findViewById(R.id.drawer_logo_layout).setVisibility(isScrollable ? View.GONE : View.VISIBLE);
            }
        });

        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                // The tag holds the id stored by onDrawerClick, or 0 from onDrawerOpened when the
                // drawer closes without a tap; 0 matches no case in doActionOnDrawerItem, so
                // nothing starts.
                Object tag = mDrawerLayout.getTag();
                if (tag != null && tag instanceof Integer) {
                    Integer selectedId = (Integer) tag;
                    doActionOnDrawerItem(selectedId);
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Resetting the stored id keeps a close by swipe or back press from repeating the
                // previous selection.
                mDrawerLayout.setTag(0);
                Configuration config = Configuration.getInstance();
                lastVisitedLawItem.setEnabled(config.getLastVisitedLaw() != -1);
            }
        };

        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // Disabled while the layout is built; onCreate and subclasses turn the indicator on
        // afterwards.
        mDrawerToggle.setDrawerIndicatorEnabled(false);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the indicator with the drawer's open state after restored state has been applied.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    public ActionBarDrawerToggle getDrawerToggle() {
        return mDrawerToggle;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button while its drawer indicator is enabled; otherwise the
        // home case below finishes the activity.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Waits 1000 ms before opening; the runnable clears mOpenDrawer once it has run.
        if (mOpenDrawer)
            mDrawerHandler.postDelayed(mOpenDrawerRunnable, 1000);
        super.onResume();
    }

    @Override
    protected void onPause() {
        try {
            // Drops a pending open so the drawer is not opened while paused; if mOpenDrawer is
            // still true, the next onResume posts it again.
            mDrawerHandler.removeCallbacks(mOpenDrawerRunnable);
        } catch (Exception e) {
        }
        super.onPause();
    }

    public void onDrawerClick(View view) {
        // Only the tapped view's id is stored here; the action runs in onDrawerClosed once closing
        // finishes.
        mDrawerLayout.setTag(view.getId());
        mDrawerLayout.closeDrawers();
    }


    private void doActionOnDrawerItem(int selectedId) {
        // makeRestartActivityTask clears the current task and starts the target as its new root,
        // so Back from there does not return here; only the about screen is started on top of this
        // one.
        switch (selectedId) {
            case R.id.about:
                Intent intent = new Intent(this, HtmlViewActivity.class);
                intent.putExtra("asset_html", "about.html");
                intent.putExtra("base_dir", "file:///android_asset/Files");
                startActivity(intent);
                break;
            case R.id.annotations:
                startActivity(Intent.makeRestartActivityTask(
                        new Intent(this, AnnotationListActivity.class).getComponent()));
                break;
            case R.id.exit:
                // Launches the home screen in a new task, which sends this task to the background
                // without finishing any activity.
                Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                homeIntent.addCategory(Intent.CATEGORY_HOME);
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(homeIntent);
                break;
            case R.id.favorites_law:
                startActivity(Intent.makeRestartActivityTask(
                        new Intent(this, FavoriteLawsListActivity.class).getComponent()));
                break;
            case R.id.last_visited_law:
                int lawContentId = Configuration.getInstance().getLastVisitedLaw();
                // -1 means no law has been visited yet, and then nothing is started.
                if (lawContentId != -1) {
                    Intent lawContentIntent = Intent.makeRestartActivityTask(
                            new Intent(this, LawContentViewActivity.class).getComponent());
                    lawContentIntent.putExtra("law_content_id", lawContentId);
                    startActivity(lawContentIntent);
                }
                break;
            case R.id.laws_list:
                Intent lawsIntent = Intent.makeRestartActivityTask(
                        new Intent(this, LawsListActivity.class).getComponent());
                lawsIntent.putExtra("LawsListViewTypeArg", LawsListActivity.LawsListViewType.AllLaws);
                startActivity(lawsIntent);
                break;
            case R.id.search_in_laws:
                startActivity(Intent.makeRestartActivityTask(
                        new Intent(this, SearchActivity.class).getComponent()));
                break;
            case R.id.setting:
                startActivity(Intent.makeRestartActivityTask(
                        new Intent(this, ApplicationSettingActivity.class).getComponent()));
                break;
            case R.id.topics_list:
                startActivity(Intent.makeRestartActivityTask(
                        new Intent(this, TopicsListActivity.class).getComponent()));
                break;
        }
    }

}
