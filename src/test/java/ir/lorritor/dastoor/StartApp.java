/*
 * Drives the app from its launcher entry to the topics screen under Robolectric and prints what
 * that screen shows. The splash activity is built with a MAIN/LAUNCHER intent, and the main looper
 * is advanced until the splash finishes. The activity it started is then built from the recorded
 * intent. Each pager tab is selected in turn so its fragment's topic titles can be printed; the
 * tab first selected is then restored, and the decor view is drawn into a bitmap saved as a PNG.
 */
package ir.lorritor.dastoor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import ir.lorritor.dastoor.app.SplashActivity;
import ir.lorritor.dastoor.app.TopicsListActivity;
import ir.lorritor.dastoor.lawservice.model.Topic;
import ir.lorritor.dastoor.view.FragmentTabsAdapter;

import org.gardavan.widget.ViewPagerEx;

/**
 * The start example: Robolectric is the host. It launches SplashActivity as a launcher would, runs
 * the splash, follows its intent to the topics screen, prints that screen and saves a screenshot
 * of it as target/topics.png. Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // Idling the looper in 200 ms steps moves simulated time past the splash's delayed work.
        // The short real sleep gives any background thread time to post its result before the next
        // step. The loop has no limit, so a splash that never finishes keeps the run waiting.
        while (!splash.isFinishing()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        // Robolectric records started activities instead of launching them, so the next screen is
        // built by hand from this intent.
        Intent next = shadowOf(splash).getNextStartedActivity();

        TopicsListActivity topics = Robolectric.buildActivity(TopicsListActivity.class, next).setup().get();
        // Idling lets the pager's first fragments attach before the action bar title and the pager
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        View title = topics.getSupportActionBar().getCustomView().findViewById(R.id.action_bar_title);
        System.out.println("Screen: " + ((TextView) title).getText());
        ViewPagerEx pager = topics.findViewById(R.id.pager);
        // Kept so the screenshot shows the tab that was open on arrival, not the last one visited
        // by the loop.
        int selected = pager.getCurrentItem();
        for (int tab = 0; tab < pager.getAdapter().getCount(); tab++) {
            pager.setCurrentItem(tab);
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("Tab: " + pager.getAdapter().getPageTitle(tab) + (tab == selected ? " (selected)" : ""));
            // The page is selected and the looper idled before this lookup, so its fragment has
            // been attached under the tag the adapter builds from the pager id and position.
            Fragment fragment = topics.getSupportFragmentManager().findFragmentByTag(
                    FragmentTabsAdapter.makeFragmentName(pager.getId(), tab));
            // The fragment's root view is the topic list, and its adapter items are Topic objects.
            ListView list = (ListView) fragment.getView();
            for (int i = 0; i < list.getAdapter().getCount(); i++)
                System.out.println("  " + ((Topic) list.getAdapter().getItem(i)).getTitle());
        }
        pager.setCurrentItem(selected);
        shadowOf(Looper.getMainLooper()).idle();

        View screen = topics.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. NATIVE graphics mode makes draw produce
        // real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/topics.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
