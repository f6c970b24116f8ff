/*
 * Tests custom widgets under Robolectric: number formatting in FormatEditText, GardaVanChronometer
 * timing driven by advancing the main looper's clock, TextViewEx's child views, and
 * ObservableScrollView callbacks recorded as strings in events. Chronometer display and scroll
 * checks attach the view to a real activity, so it is laid out before use.
 */
package org.gardavan.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.belnerex.quickreturn.library.GenericOnScrollListener;
import com.belnerex.quickreturn.library.ObservableScrollView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GardaVanWidgetsTest {

    @Test
    public void formatEditTextFormatsTypedNumbersAndGivesThePlainValueBack() {
        FormatEditText edit = new FormatEditText(RuntimeEnvironment.getApplication());
        // US symbols fix the grouping separator as a comma, while the shown digits become Persian.
        edit.setFormat(new DecimalFormat("#,###", DecimalFormatSymbols.getInstance(Locale.US)));

        edit.setText("1234");
        // 1234 is shown as 1,234 in Persian digits.
        assertEquals("\u06F1,\u06F2\u06F3\u06F4", edit.getText().toString());
        edit.getText().append("5");
        // Appending a digit reformats the whole text to 12,345 and moves the cursor to the end.
        assertEquals("\u06F1\u06F2,\u06F3\u06F4\u06F5", edit.getText().toString());
        assertEquals(edit.getText().length(), edit.getSelectionEnd());
        // The plain value is in ASCII digits, without separators.
        assertEquals("12345", edit.getUnformattedText());
    }

    @Test
    public void chronometerKeepsTheElapsedTimeAcrossStopAndStart() {
        GardaVanChronometer chronometer = new GardaVanChronometer(RuntimeEnvironment.getApplication());

        chronometer.start();
        // idleFor advances the clock: 5 s running, 10 s stopped and not counted, then 2 s more,
        // which makes 7000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        chronometer.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        chronometer.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(7000, chronometer.stopAndReturnElapsedTime());
    }

    @Test
    public void chronometerShowsZeroAfterAReset() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GardaVanChronometer chronometer = new GardaVanChronometer(activity);
        // Attaching the chronometer to a window lets it update its shown text.
        activity.setContentView(chronometer);
        shadowOf(Looper.getMainLooper()).idle();
        // the host leaves its window hidden, and a chronometer only ticks in a shown window
        activity.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);

        chronometer.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The text reads minutes and seconds, so five seconds appear as 00:05.
        assertEquals("00:05", chronometer.getText().toString());
        // After the reset, the text shows zero at once.
        chronometer.reset(false);

        assertEquals("00:00", chronometer.getText().toString());
    }

    @Test
    public void textViewExShowsItsText() {
        TextViewEx view = new TextViewEx(RuntimeEnvironment.getApplication());

        view.setText("ماده ۱");

        // TextViewEx is a container: child 0 shows the text, and child 1 stays gone for this text.
        TextView shown = (TextView) view.getChildAt(0);
        assertEquals("ماده ۱", shown.getText().toString());
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertEquals(View.GONE, view.getChildAt(1).getVisibility());
    }

    private final List<String> events = new ArrayList<String>();

    /** A scroll view over 5000 pixels of content, whose listener writes to events. */
    private ObservableScrollView observedScrollView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ObservableScrollView scrollView = new ObservableScrollView(activity);
        View content = new View(activity);
        // 5000 pixels of content leave room to scroll to 3000.
        content.setMinimumHeight(5000);
        scrollView.addView(content);
        activity.setContentView(scrollView);
        // Layout runs before the listener is attached, so setup itself records no events.
        shadowOf(Looper.getMainLooper()).idle();
        scrollView.setOnScrollListener(new GenericOnScrollListener<ObservableScrollView>() {
            public void onScrollChanged(ObservableScrollView view, int l, int t, int oldl, int oldt) {
                // Each scroll is recorded as the old top, an arrow and the new top.
                events.add(oldt + "->" + t);
            }
            public void onScrollStateChanged(ObservableScrollView view, int scrollState) {
                events.add(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE ? "idle" : "moving");
            }
        });
        return scrollView;
    }

    @Test
    public void observableScrollViewReportsScrollsToItsListener() {
        ObservableScrollView scrollView = observedScrollView();

        scrollView.scrollTo(0, 200);
        scrollView.scrollTo(0, 202);
        // Each scrollTo reports its move, and in both pairs only the closing 2-pixel step is
        // followed by idle.
        assertEquals(Arrays.asList("0->200", "200->202", "idle"), events);

        // further down than the view is high, a long step still counts as moving
        events.clear();
        scrollView.scrollTo(0, 3000);
        scrollView.scrollTo(0, 3002);
        assertEquals(Arrays.asList("202->3000", "3000->3002", "idle"), events);
    }

    @Test
    public void observableScrollViewIsIdleWhenTheFingerLiftsWithoutAFling() {
        ObservableScrollView scrollView = observedScrollView();

        long now = SystemClock.uptimeMillis();
        // The finger goes down at y 400 and moves to y 100 within 100 ms, a drag of 300 pixels.
        scrollView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 400, 0));
        scrollView.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 100, 100, 0));
        // the finger stays still for a second, then lifts
        scrollView.dispatchTouchEvent(MotionEvent.obtain(now, now + 1100, MotionEvent.ACTION_MOVE, 100, 100, 0));
        scrollView.dispatchTouchEvent(MotionEvent.obtain(now, now + 1200, MotionEvent.ACTION_UP, 100, 100, 0));
        // Runs callbacks posted during the gesture, before events are checked.
        shadowOf(Looper.getMainLooper()).idle();

        // the drag scrolls by 300 pixels less the touch slop
        assertEquals(Arrays.asList("moving", "moving", "0->284", "moving", "idle"), events);
    }
}
