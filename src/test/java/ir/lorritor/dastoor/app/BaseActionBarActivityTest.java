/*
 * Tests behaviour shown here on the settings activity: the rating prompt decided on resume, the
 * drawer's exit item, and the double back press at the task root. The controller is kept so a test
 * can pause and resume the same activity. LegacyToastShadow gives toasts a text view, so the exit
 * toast can be shown and read back. Each test starts from reset singletons.
 */
package ir.lorritor.dastoor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ir.lorritor.dastoor.LegacyToastShadow;
import ir.lorritor.dastoor.R;
import ir.lorritor.dastoor.TestData;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LegacyToastShadow.class)
public class BaseActionBarActivityTest {

    private ActivityController<ApplicationSettingActivity> controller;
    private ApplicationSettingActivity settings;

    @Before
    public void setUp() {
        TestData.reset();
        controller = Robolectric.buildActivity(ApplicationSettingActivity.class).setup();
        settings = controller.get();
        ApplicationSettingActivityTest.idle();
    }

    /**
     * Pauses and resumes the activity, then returns the latest dialog only if it is showing and
     * carries the rank message; any other dialog, or none, gives null. A dialog from earlier that
     * is still showing would also count, so tests dismiss dialogs they don't want.
     */
    private MessageDialog rankingDialogOnResume() {
        controller.pause().resume();
        ApplicationSettingActivityTest.idle();
        MessageDialog dialog = (MessageDialog) ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing()
                && settings.getString(R.string.message_rank).equals(ApplicationSettingActivityTest.message(dialog))
                ? dialog : null;
    }

    @Test
    public void ratingIsAskedOnceTheCountdownRanOutAndAnUpdateCheckWasDone() {
        // This loop runs 14 times, one fewer than the 15-step loops later in this file.
        for (int start = 1; start < 15; start++)
            Configuration.getInstance().decreaseRankingCountdown();
        // Creating the splash runs its onCreate with this countdown. The following resume must
        // still show no prompt, because no update check has been done yet.
        Robolectric.buildActivity(SplashActivity.class).create();
        assertNull("no update check yet", rankingDialogOnResume());

        // An empty catalogue makes the check answer up to date, which sets the checked flag. The
        // dialog it shows is dismissed so rankingDialogOnResume does not pick it up.
        ApplicationSettingActivityTest.installStore(Collections.<String, Long>emptyMap());
        settings.findViewById(R.id.update).performClick();
        ApplicationSettingActivityTest.idle();
        ShadowDialog.getLatestDialog().dismiss();

        MessageDialog rank = rankingDialogOnResume();
        // The negative button closes the dialog and restarts the countdown, so the next resume
        // shows no prompt.
        rank.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(rank.isShowing());
        assertFalse("later restarts the countdown", Configuration.getInstance().isRankingNeeded());
        assertNull(rankingDialogOnResume());

        // Fifteen decrements run the restarted countdown out again. The update check stays
        // recorded, so the next resume prompts.
        for (int start = 0; start < 15; start++)
            Configuration.getInstance().decreaseRankingCountdown();
        // The positive button records ranking as done and opens the market page for this package;
        // the final null shows the next resume does not ask again.
        rankingDialogOnResume().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Configuration.getInstance().isRankingDone());
        assertEquals("market://details?id=ir.lorritor.dastoor",
                shadowOf(settings).getNextStartedActivity().getDataString());
        assertNull(rankingDialogOnResume());
    }

    @Test
    public void acceptingTheRatingWithoutAMarketAppLeavesTheScreenOpen() {
        for (int start = 0; start < 15; start++)
            Configuration.getInstance().decreaseRankingCountdown();
        // The flag is set directly instead of running an update check.
        Configuration.getInstance().setUpdateChecked(true);
        // With checkActivities(true), startActivity throws ActivityNotFoundException when no
        // activity resolves the intent, as on a device without a market app. The screen must still
        // be open afterwards.
        shadowOf(settings.getApplication()).checkActivities(true);
        rankingDialogOnResume().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Configuration.getInstance().isRankingDone());
        assertFalse(settings.isFinishing());
    }

    @Test
    public void drawerExitItemGoesToTheHomeScreen() {
        // The drawer layout is the parent of the content root.
        DrawerLayout drawer = (DrawerLayout) settings.findViewById(R.id.root_view).getParent();
        drawer.openDrawer(GravityCompat.START, false);
        settings.findViewById(R.id.exit).performClick();
        // Robolectric doesn't draw, so the close animation never ends by itself: end it.
        drawer.closeDrawer(GravityCompat.START, false);

        // Exit starts an intent with the MAIN action and the HOME category, which brings up the
        // home screen.
        Intent home = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void backOnceAtTheTaskRootShowsTheExitToastAndTwiceLeaves() {
        // The activity built alone is the task root. The first back only shows the confirm toast,
        // and the second back, right after, finishes the screen.
        settings.onBackPressed();
        assertEquals(settings.getString(R.string.message_exit_confirm), ShadowToast.getTextOfLatestToast());
        assertFalse(settings.isFinishing());
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
    }
}
