/*
 * Tests WordSearchView in a real activity, on a 6x6 board built by DefaultWordSearchAdapter, with
 * touches aimed at the centre of a cell's button. Each row of the view is a group of cells; child
 * 0 of a cell is its letter button and child 1 its highlight. The listener records a matched word
 * by its text and a failure as "fail", so each test checks the exact sequence.
 */
package org.gardavan.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.gardavan.crossword.CrossWordTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WordSearchViewTest {

    private final List<String> events = new ArrayList<String>();
    private WordSearchView view;

    private void touch(int action, Point cell) {
        // The point's x picks the row and its y the column, as in board[row][col].
        View button = ((ViewGroup) view.getChildAt(cell.x)).getChildAt(cell.y);
        int[] location = new int[2];
        button.getLocationOnScreen(location);
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action,
                location[0] + button.getWidth() / 2, location[1] + button.getHeight() / 2, 0);
        view.dispatchTouchEvent(event);
        // MotionEvent.obtain takes the event from a shared pool, so it is recycled after dispatch.
        event.recycle();
    }

    /** A 6x6 board of CAT, DOG and BIRD, shown, whose listener writes to events. */
    private DefaultWordSearchAdapter showBoard() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DefaultWordSearchAdapter adapter = new DefaultWordSearchAdapter(Arrays.asList("CAT", "DOG", "BIRD"), 6, 6);
        view = new WordSearchView(activity);
        view.setWordSearchAdapter(adapter);
        view.setOnSearchListener(new WordSearchView.OnSearchListener() {
            public void onMatchWord(String word) { events.add(word); }
            public void onTryFail() { events.add("fail"); }
        });
        // The MATCH_PARENT width gives the board a real width to split into cells, and the check
        // that each cell is square and non-empty depends on it.
        activity.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Runs 500 ms of the main looper's queued work so that layout is done and the cells have
        // sizes before any touch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return adapter;
    }

    @Test
    public void aDragAcrossAWordMatchesItAndAWrongDragFails() {
        DefaultWordSearchAdapter adapter = showBoard();

        // The words are compared as sets, so the order the adapter keeps them in does not matter.
        assertEquals(new HashSet<String>(Arrays.asList("CAT", "DOG", "BIRD")), new HashSet<String>(adapter.getWords()));
        char[][] board = adapter.getBoardChars();
        for (int row = 0; row < 6; row++)
            for (int col = 0; col < 6; col++) {
                ViewGroup cell = (ViewGroup) ((ViewGroup) view.getChildAt(row)).getChildAt(col);
                assertEquals(String.valueOf(board[row][col]), ((Button) cell.getChildAt(0)).getText().toString());
                assertTrue(cell.getWidth() > 0 && cell.getWidth() == cell.getHeight());
            }
        // cat[0] and cat[1] are the two ends of the drag: a press on the first, a move to the
        // second and a release there select the word.
        Point[] cat = CrossWordTest.locate(board, "CAT");
        touch(MotionEvent.ACTION_DOWN, cat[0]);
        touch(MotionEvent.ACTION_MOVE, cat[1]);
        touch(MotionEvent.ACTION_UP, cat[1]);
        assertEquals(Arrays.asList("CAT"), events);
        assertEquals(1, adapter.getFoundWordsPosition().size());

        // two cells in a row are never a word here; a found word doesn't count twice
        touch(MotionEvent.ACTION_DOWN, new Point(0, 0));
        // There is no move event here; the release alone ends this drag.
        touch(MotionEvent.ACTION_UP, new Point(0, 1));
        touch(MotionEvent.ACTION_DOWN, cat[0]);
        touch(MotionEvent.ACTION_UP, cat[1]);
        assertEquals(Arrays.asList("CAT", "fail", "fail"), events);
    }

    @Test
    public void aCancelledDragClearsTheSelection() {
        showBoard();
        // Child 1 of the top-left cell is its highlight, which the test watches through the drag.
        View highlight = ((ViewGroup) ((ViewGroup) view.getChildAt(0)).getChildAt(0)).getChildAt(1);

        touch(MotionEvent.ACTION_DOWN, new Point(0, 0));
        touch(MotionEvent.ACTION_MOVE, new Point(0, 1));
        // The selection is already highlighted mid-drag, before any release.
        assertEquals(View.VISIBLE, highlight.getVisibility());
        // a parent takes the gesture over
        touch(MotionEvent.ACTION_CANCEL, new Point(0, 1));

        assertEquals(View.INVISIBLE, highlight.getVisibility());
        // A cancel ends the drag with neither a match nor a fail.
        assertEquals(0, events.size());
    }
}
