package ir.lorritor.dastoor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import ir.lorritor.dastoor.TestData;
import ir.lorritor.dastoor.lawservice.Service;
import ir.lorritor.dastoor.lawservice.model.LawType;
import ir.lorritor.dastoor.lawservice.model.Topic;
import ir.lorritor.dastoor.view.FragmentTabsAdapter;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() throws Exception {
        TestData.reset();
        // A device's external storage, as a launcher finds it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Launches the splash as a launcher does and runs it until it starts the next screen or closes. */
    static Intent runSplash() throws InterruptedException {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        return waitForSplash(controller.get());
    }

    static Intent waitForSplash(SplashActivity splash) throws InterruptedException {
        for (int i = 0; i < 200 && !splash.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            Thread.sleep(20);
        }
        return shadowOf(splash).getNextStartedActivity();
    }

    static List<String> topicTitles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            titles.add(((Topic) list.getAdapter().getItem(i)).getTitle());
        return titles;
    }

    static List<String> topicTitles(LawType type) {
        List<String> titles = new ArrayList<>();
        for (Topic topic : Service.getInstance().getTopicList(type))
            titles.add(topic.getTitle());
        return titles;
    }

    @Test
    public void startShowsTopicsOfBothTypesFromTheShippedDatabase() throws Exception {
        Intent next = runSplash();
        assertEquals(TopicsListActivity.class.getName(), next.getComponent().getClassName());

        TopicsListActivity topics = Robolectric.buildActivity(TopicsListActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> civil = topicTitles(LawType.CIVIL);
        List<String> criminal = topicTitles(LawType.CRIMINAL);
        assertFalse(civil.isEmpty());
        assertFalse(criminal.isEmpty());
        assertNotEquals(civil, criminal);

        // The selected (last) tab lists the CIVIL topics, the first one the CRIMINAL topics.
        org.gardavan.widget.ViewPagerEx pager = topics.findViewById(ir.lorritor.dastoor.R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(civil, topicTitles(currentList(pager)));
        pager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(criminal, topicTitles(currentList(pager)));
    }

    static ListView currentList(android.support.v4.view.ViewPager pager) {
        android.support.v4.app.Fragment fragment = ((android.support.v4.app.FragmentActivity) pager.getContext())
                .getSupportFragmentManager().findFragmentByTag(FragmentTabsAdapter.makeFragmentName(pager.getId(), pager.getCurrentItem()));
        return (ListView) fragment.getView();
    }

    @Test
    public void dataIsCopiedOnFirstRunOnlyAndAgainForANewVersionCode() throws Exception {
        runSplash();
        File db = new File(Service.getDatabasePath());
        assertTrue(db.length() > 0);

        assertTrue(db.delete() && db.createNewFile());
        runSplash();
        assertEquals("a later start of the same version keeps the data", 0, db.length());

        // The data on the device came with an older version of the app.
        Configuration.getInstance().setLastInstalledVersion(0);
        runSplash();
        assertTrue("a new versionCode copies the data again", db.length() > 0);
        assertEquals(1, Configuration.getInstance().getLastInstalledVersion());
    }

    @Test
    public void withoutExternalStorageTheUserChoosesInternalStorageBeforeTheCopy() throws Exception {
        ShadowEnvironment.setExternalStorageRemovable(Environment.getExternalStorageDirectory(), true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        MessageDialog dialog = null;
        for (int i = 0; i < 100 && dialog == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            dialog = (MessageDialog) ShadowDialog.getLatestDialog();
        }
        assertEquals(Configuration.DataStorage.UNDEFINED, Configuration.getInstance().getStorage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent next = waitForSplash(splash);
        assertEquals(TopicsListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Configuration.DataStorage.INTERNAL, Configuration.getInstance().getStorage());
        assertTrue(new File(Service.getDatabasePath()).getPath()
                .startsWith(splash.getFilesDir().getPath()));
    }

    @Test
    public void refusingInternalStorageClosesTheAppWithoutCopying() throws Exception {
        ShadowEnvironment.setExternalStorageRemovable(Environment.getExternalStorageDirectory(), true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        MessageDialog dialog = null;
        for (int i = 0; i < 100 && dialog == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            dialog = (MessageDialog) ShadowDialog.getLatestDialog();
        }
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        assertNull(waitForSplash(splash));
        assertTrue(splash.isFinishing());
        assertFalse(new File(splash.getFilesDir(), "null").exists());
    }
}
