/*
 * Tests the launch screen, which copies the shipped database, keeps track of the installed version
 * and asks where to store data when removable external storage is missing. runSplash and
 * waitForSplash run the splash in simulated time until it finishes, then return the screen it
 * started, if any. The Configuration singleton holds the last installed version and the storage
 * choice, and the tests set it to force a new copy or read it to check what the splash recorded.
 * topicTitles and currentList read the topic lists out of the pager that the topics screen shows.
 */
package ir.lorritor.dastoor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import ir.lorritor.dastoor.R;
import ir.lorritor.dastoor.TestData;
import ir.lorritor.dastoor.lawservice.Service;
import ir.lorritor.dastoor.lawservice.model.Topic;
import ir.lorritor.dastoor.view.FragmentTabsAdapter;

import org.gardavan.widget.ViewPagerEx;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() throws Exception {
        // Resets the shared data, so each test starts with nothing copied and no storage chosen.
        TestData.reset();
        // A device's external storage, as a launcher finds it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Launches the splash as a launcher does and runs it until it starts the next screen or closes. */
    static Intent runSplash() throws InterruptedException {
        // Builds the splash with the MAIN action and the LAUNCHER category that a launcher would
        // send.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        return waitForSplash(controller.get());
    }

    static Intent waitForSplash(SplashActivity splash) throws InterruptedException {
        // Runs up to 200 rounds, each advancing 300 simulated ms and sleeping 20 real ms, and
        // stops early once the splash finishes. The result is null when it finished without
        // starting anything.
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

    @Test
    public void startShowsTopicsOfBothTypesFromTheShippedDatabase() throws Exception {
        // Paused and resumed once on the way, as by an incoming call: the topics still open once.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().pause().resume();
        Intent next = waitForSplash(splash.get());
        assertEquals(TopicsListActivity.class.getName(), next.getComponent().getClassName());
        // After three more simulated seconds there is no second start, so the pause and resume did
        // not queue another jump to the topics.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());

        TopicsListActivity topics = Robolectric.buildActivity(TopicsListActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The selected (last) tab lists the CIVIL topics of db.jpg, the first one the CRIMINAL topics.
        ViewPagerEx pager = topics.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(Arrays.asList("اموال", "قراردادها", "خانواده"), topicTitles(currentList(pager)));
        // Moves to the first tab and idles so that its fragment and list exist before they are
        // read.
        pager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("جرائم و مجازات‌ها", "دادرسی کیفری"), topicTitles(currentList(pager)));
    }

    static ListView currentList(ViewPager pager) {
        // Looks the page's fragment up under the tag that FragmentTabsAdapter.makeFragmentName
        // gives for the pager id and the current index; the fragment's root view is the list.
        Fragment fragment = ((FragmentActivity) pager.getContext())
                .getSupportFragmentManager().findFragmentByTag(FragmentTabsAdapter.makeFragmentName(pager.getId(), pager.getCurrentItem()));
        return (ListView) fragment.getView();
    }

    @Test
    public void dataIsCopiedOnFirstRunOnlyAndAgainForANewVersionCode() throws Exception {
        runSplash();
        File db = new File(Service.getDatabasePath());
        // The first run leaves a non-empty database file at the service's path.
        assertTrue(db.length() > 0);

        // Replaces the database with an empty file, so a copy would show up as a non-zero length.
        assertTrue(db.delete() && db.createNewFile());
        runSplash();
        assertEquals("a later start of the same version keeps the data", 0, db.length());

        // The data on the device came with an older version of the app.
        Configuration.getInstance().setLastInstalledVersion(0);
        runSplash();
        assertTrue("a new versionCode copies the data again", db.length() > 0);
        // After the copy the recorded version is 1, which is the versionCode of this build.
        assertEquals(1, Configuration.getInstance().getLastInstalledVersion());

        // A failed copy leaves the version unrecorded, so the next start copies again.
        Configuration.getInstance().setLastInstalledVersion(0);
        // Turning the path into a directory makes the copy fail; the loop then waits up to 100
        // rounds for any dialog to appear.
        assertTrue(db.delete() && db.mkdir());
        Robolectric.buildActivity(SplashActivity.class).setup();
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.copy_database_failed),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
        // The sleep gives the failed copy time to finish before the test checks that no version
        // was recorded.
        Thread.sleep(300);
        assertEquals(0, Configuration.getInstance().getLastInstalledVersion());
    }

    /** Starts the splash on a device whose removable external storage is missing, up to the storage question. */
    static SplashActivity startWithoutExternalStorage() throws InterruptedException {
        // Marks the storage as removable and removed, which makes the splash ask where to keep its
        // data.
        ShadowEnvironment.setExternalStorageRemovable(Environment.getExternalStorageDirectory(), true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return splash;
    }

    @Test
    public void withoutExternalStorageTheUserChoosesInternalStorageBeforeTheCopy() throws Exception {
        SplashActivity splash = startWithoutExternalStorage();
        MessageDialog dialog = (MessageDialog) ShadowDialog.getLatestDialog();
        // The storage is still UNDEFINED while the question is open.
        assertEquals(Configuration.DataStorage.UNDEFINED, Configuration.getInstance().getStorage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent next = waitForSplash(splash);
        assertEquals(TopicsListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Configuration.DataStorage.INTERNAL, Configuration.getInstance().getStorage());
        // Choosing internal storage puts the database path under the app's files directory.
        assertTrue(new File(Service.getDatabasePath()).getPath()
                .startsWith(splash.getFilesDir().getPath()));
    }

    @Test
    public void refusingInternalStorageClosesTheAppWithoutCopying() throws Exception {
        SplashActivity splash = startWithoutExternalStorage();
        MessageDialog dialog = (MessageDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // Refusing leaves the storage UNDEFINED and finishes the splash without starting another
        // screen.
        assertNull(waitForSplash(splash));
        assertTrue(splash.isFinishing());
        assertEquals(Configuration.DataStorage.UNDEFINED, Configuration.getInstance().getStorage());
    }
}
