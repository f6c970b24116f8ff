/*
 * Shows a letter grid from a WordSearchAdapter as a table of square cells and turns drag gestures
 * into word guesses. The adapter supplies the letters; updateView builds one button per letter.
 * onTouchEvent maps raw touch points to grid cells, keeps the anchor and current end of the drag
 * in lastCatchedPath, asks the adapter for a word along that line, and reports matches or failed
 * tries to the OnSearchListener. dispatchDraw restyles the adapter's found words and draws a track
 * line over them and over the live selection. onMeasure sizes every cell to the same square and
 * centers the grid.
 */
package org.gardavan.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.lang.reflect.Array;
import java.util.Collection;

import org.gardavan.crossword.CrossWordUtils;

public class WordSearchView extends TableLayout {
    /**
     * Length in milliseconds of one fade of the selection blink; because the animation reverses, a
     * full blink cycle takes twice this.
     */
    private static final int fadeDuration = 300;
    private static final float maximumImageAlpha = 0.5f;
    private static final float minimumImageAlpha = 0.f;
    /**
     * Gap in pixels between cells used in the measure arithmetic; at 0 every spacing term in
     * onMeasure drops out.
     */
    private final int buttonSpacing = 0;
    private BoardObserver boardObserver;
    private WordSearchButton[][] buttons;
    /**
     * The drag in progress: first is the anchor cell and second is the current end cell, both as
     * (row, column). second is changed in place as the drag moves. It is null when no drag is
     * active.
     */
    private Pair<Point, Point> lastCatchedPath;
    private OnSearchListener mSearchListener;
    /**
     * A value of -1 means the button keeps its own padding on that side; see updateStyle.
     */
    private int mButtonPaddingLeft = -1;
    private int mButtonPaddingTop = -1;
    private int mButtonPaddingRight = -1;
    private int mButtonPaddingBottom = -1;
    private Drawable highlightDrawable, itemBackgroundDrawable, itemSelectedDrawable, itemMatchedDrawable;
    private Paint mTrackPaint;
    /* Default Button Text Size */
    private int mTextSizeUnit;
    /**
     * Read only when a WordSearchButton is constructed, so a size change reaches only cells built
     * by a later updateView.
     */
    private float mTextSize;
    private WordSearchAdapter wordSearchAdapter;

    public WordSearchView(Context context) {
        this(context, null);
    }

    public WordSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        mTextSizeUnit = TypedValue.COMPLEX_UNIT_SP;
        mTextSize = 25f;
        mTrackPaint = new Paint();
        mTrackPaint.setColor(Color.YELLOW);
        mTrackPaint.setAntiAlias(true);
        mTrackPaint.setStrokeWidth(5);
    }

    /**
     * The adapter must not be null, because it is registered at once. A fresh observer is created
     * for each adapter, and the previous adapter is detached first so it stops driving this view.
     */
    public void setWordSearchAdapter(WordSearchAdapter adapter){
        if (wordSearchAdapter != null)
            wordSearchAdapter.unregisterDataSetObserver(boardObserver);
        this.wordSearchAdapter = adapter;
        boardObserver = new BoardObserver();
        wordSearchAdapter.registerDataSetObserver(boardObserver);
        updateView();
    }

    /**
     * Rebuilds every cell from the adapter's letters, which drops all previous cell styles; found
     * words regain MATCHED on the next draw. At least one row is required, and the column count
     * comes from row 0.
     */
    private void updateView() {
        char[][] boardChars = wordSearchAdapter.getBoardChars();
        int rowCount = boardChars.length;
        int columnCount = boardChars[0].length;
        buttons = (WordSearchButton[][]) Array.newInstance(WordSearchButton.class, rowCount, columnCount);

        removeAllViews();
        for (int i = 0; i < rowCount; i++) {
            TableRow row = new TableRow(getContext());
            for (int j = 0; j < columnCount; j++) {
                WordSearchButton button = new WordSearchButton(getContext());
                button.setButtonText(String.valueOf(boardChars[i][j]));
                row.addView(button);
                buttons[i][j] = button;
            }
            addView(row);
        }
        requestLayout();
    }

    /**
     * Linear scan over all cells comparing screen coordinates, so the caller must pass raw screen
     * positions. The result holds the row in x and the column in y. It returns null when the point
     * is over no cell, for example in padding or centering margins.
     */
    private Point getButtonPosition(float x, float y){
        for (int i = 0; i < this.buttons.length; i++) {
            WordSearchButton[] buttons = this.buttons[i];
            for (int j = 0; j < buttons.length; j++) {
                WordSearchButton button = buttons[j];
                int[] buttonLocation = new int[2];
                button.getLocationOnScreen(buttonLocation);
                if (x >= buttonLocation[0] && x <= buttonLocation[0] + button.getWidth()
                        && y >= buttonLocation[1] && y <= buttonLocation[1] + button.getHeight()){
                    return new Point(i, j);
                }
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;
        // Raw coordinates are used because getButtonPosition compares against on-screen cell
        // locations.
        Point p = getButtonPosition(event.getRawX(), event.getRawY());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (p != null) {
                    // second is a copy, so moving the end in place never moves the anchor.
                    lastCatchedPath = new Pair<Point, Point>(p, new Point(p));
                    // Returning true on down is what makes later move and up events of this
                    // gesture reach this view; a down outside every cell returns false and the
                    // gesture is dropped.
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Only reacts when the finger enters a new cell that CrossWordUtils.canBeSelected
                // accepts against the anchor; moves within the same end cell are ignored.
                if (lastCatchedPath != null && p != null && CrossWordUtils.canBeSelected(lastCatchedPath.first, p)
                        && !p.equals(lastCatchedPath.second)) {
                    String wordPassedBy = wordSearchAdapter.selectWordAlong(lastCatchedPath.first, p);
                    if (wordPassedBy != null && wordPassedBy.length() > 0) {
                        // A word found mid-drag is reported at once; clearing the path makes the
                        // rest of the gesture, including the lift, do nothing until the next down.
                        clearSelection();
                        if (mSearchListener != null)
                            mSearchListener.onMatchWord(wordPassedBy);
                    } else {
                        // The old segment is reset before second is moved, since second is shared
                        // and moving it first would leave stale SELECTED cells.
                        updateButtonStyles(lastCatchedPath.first, lastCatchedPath.second, ButtonStyle.DEFAULT);
                        lastCatchedPath.second.set(p.x, p.y);
                        updateButtonStyles(lastCatchedPath.first, lastCatchedPath.second, ButtonStyle.SELECTED);
                        invalidate();
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // A lift with no active path, such as after a mid-drag match, falls through and
                // returns false.
                if (lastCatchedPath != null) {
                    String wordPassedBy = null;
                    // Lifting outside the grid or on a cell canBeSelected rejects leaves
                    // wordPassedBy null, which counts as a failed try.
                    if (p != null && CrossWordUtils.canBeSelected(lastCatchedPath.first, p))
                        wordPassedBy = wordSearchAdapter.selectWordAlong(lastCatchedPath.first, p);
                    clearSelection();
                    if (wordPassedBy == null || wordPassedBy.length() <= 0) {
                        if (mSearchListener != null)
                            mSearchListener.onTryFail();
                    } else {
                        if (mSearchListener != null)
                            mSearchListener.onMatchWord(wordPassedBy);
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A parent took the gesture over: no try is reported, the selection is only cleared.
                clearSelection();
                break;
        }
        return false;
    }

    /**
     * Resets the cells of the current path to DEFAULT and ends the drag. The redraw removes the
     * live track line.
     */
    private void clearSelection() {
        if (lastCatchedPath != null)
            updateButtonStyles(lastCatchedPath.first, lastCatchedPath.second, ButtonStyle.DEFAULT);
        lastCatchedPath = null;
        invalidate();
    }

    /**
     * Gets first and last point of selection, and makes continues path of selection
     * and change their styles
     */
    private void updateButtonStyles(Point first, Point second, ButtonStyle newStyle) {
        // Rows are in x and columns in y, so the slope is row change over column change. Example:
        // (2,1) to (2,4) gives 0 / -3, a horizontal run stepping y by +1; (1,3) to (4,0) gives 3 /
        // -3 = -1, a diagonal stepping x +1 and y -1.
        float slope = (float) (first.x - second.x) / (first.y - second.y);
        // -0.0 compares equal to 0, so a row change of zero always lands here whichever way the
        // column runs.
        if (slope == 0) {
            updateButtonStyles(first, second, 0, first.y < second.y ? 1 : -1, newStyle);
        } else if (Float.isInfinite(slope)) {
            updateButtonStyles(first, second, first.x < second.x ? 1 : -1, 0, newStyle);
        } else if (Float.isNaN(slope)) {
            updateButtonStyles(first, second, 0, 0, newStyle);
        } else if (Math.abs(slope) == 1) {
            updateButtonStyles(first, second, first.x < second.x ? 1 : -1, first.y < second.y ? 1 : -1, newStyle);
        }
    }

    /**
     * Walks from first toward second one step at a time. The loop stops before styling the end
     * cell, so the check after it styles that cell. Callers pass only steps that land exactly on
     * second.
     */
    private void updateButtonStyles(Point first, Point second, int deltaX, int deltaY, ButtonStyle newStyle) {
        int pX = first.x;
        int pY = first.y;
        while (pX != second.x || pY != second.y) {
            buttons[pX][pY].updateStyle(newStyle);
            pX += deltaX;
            pY += deltaY;
        }
        if (pX == second.x && pY == second.y) {
            buttons[pX][pY].updateStyle(newStyle);
        }
    }

    /**
     * Sets every cell to DEFAULT, found-word cells included, until the next draw restyles those
     * cells as MATCHED.
     */
    private void eraseSelectionEffects() {
        for (WordSearchButton[] buttons : this.buttons) {
            for (WordSearchButton button : buttons) {
                button.updateStyle(ButtonStyle.DEFAULT);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Without an adapter there are no buttons to size, so the table's own measurement stands.
        if (wordSearchAdapter == null)
            return;
        int paddingX = getPaddingLeft() + getPaddingRight();
        int paddingY = getPaddingTop() + getPaddingBottom();

        int contentWidth = getMeasuredWidth() - paddingX;
        int contentHeight = getMeasuredHeight() - paddingY;
        final int numRows = buttons.length;
        final int numColumns = buttons[0].length;

        ViewGroup.LayoutParams lp = getLayoutParams();
        // With full width and wrapped height, the height is derived from square cells. Example:
        // 500 px content width, 5 columns and 4 rows give 500 / 5 * 4 = 400 px. The next branch
        // does the same from the height.
        if (lp.width == LayoutParams.FILL_PARENT && lp.height == LayoutParams.WRAP_CONTENT) {
            contentHeight = (contentWidth - (numColumns - 1) * buttonSpacing) / numColumns * numRows + (numRows - 1) * buttonSpacing;
            setMeasuredDimension(contentWidth + paddingX, contentHeight + paddingY);
        } else if (lp.width == LayoutParams.WRAP_CONTENT && lp.height == LayoutParams.FILL_PARENT) {
            contentWidth = (contentHeight - (numRows - 1) * buttonSpacing) / numRows * numColumns + (numColumns - 1) * buttonSpacing;
            setMeasuredDimension(contentWidth + paddingX, contentHeight + paddingY);
        }

        // Cell size is based on the last laid-out size, not the size just measured. This is why a
        // delayed relayout is posted below: it lets the newly computed sizes take effect.
        contentWidth = getWidth() - paddingX;
        contentHeight = getHeight() - paddingY;
        int stretchWidth = (contentWidth - (numColumns - 1) * buttonSpacing) / numColumns;
        int stretchHeight = (contentHeight - (numRows - 1) * buttonSpacing) / numRows;
        // Cells stay square, so the tighter axis decides. Example: 500 by 420 content, 5 columns
        // and 4 rows give min(100, 105) = 100. leftOffset is then 0 and topOffset is (420 - 400) /
        // 2 = 10.
        int buttonDimension = Math.min(stretchWidth, stretchHeight);
        int leftOffset = (contentWidth - buttonDimension * numColumns - (numColumns - 1) * buttonSpacing) / 2;
        int topOffset = (contentHeight - buttonDimension * numRows - (numRows - 1) * buttonSpacing) / 2;
        for (int i = 0; i < numRows; ++i) {
            for (int j = 0; j < numColumns; ++j) {
                TableRow.LayoutParams lpr = (TableRow.LayoutParams) buttons[i][j].getLayoutParams();
                lpr.height = buttonDimension;
                lpr.width = buttonDimension;
                // Only the first column and first row get the centering margins; the other cells
                // pack against them.
                if (j == 0) {
                    lpr.leftMargin = leftOffset;
                } else {
                    lpr.leftMargin = 0;
                }
                if (i == 0) {
                    lpr.topMargin = topOffset;
                } else {
                    lpr.topMargin = 0;
                }
                // One delayed relayout is posted per cell on each pass. It runs only while the
                // view is shown.
                postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (isShown()) {
                            requestLayout();
                        }
                    }
                }, 50);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first so the track lines appear on top of the letters.
        super.dispatchDraw(canvas);
        if (wordSearchAdapter == null)
            return;

        Collection<Pair<Point, Point>> foundWordsPosition = wordSearchAdapter.getFoundWordsPosition();
        for (Pair<Point, Point> foundWordPosition : foundWordsPosition) {
            // Restyling found words on every draw is how an adapter change, which triggers only
            // invalidate through the observer, marks new matches.
            updateButtonStyles(foundWordPosition.first, foundWordPosition.second, ButtonStyle.MATCHED);
            drawLine(foundWordPosition.first, foundWordPosition.second, canvas);
        }

        // The live selection line is drawn last, over any found-word lines.
        if (lastCatchedPath != null){
            drawLine(lastCatchedPath.first, lastCatchedPath.second, canvas);
        }
    }

    /**
     * Cell positions are taken in window coordinates and made relative to this view, so the line
     * joins cell centers in canvas coordinates.
     */
    private void drawLine(Point first, Point second, Canvas canvas) {
        WordSearchButton firstButton = buttons[first.x][first.y];
        WordSearchButton secondButton = buttons[second.x][second.y];
        int[] boardCoordinates = new int[2];
        getLocationInWindow(boardCoordinates);
        int[] firstButtonCoordinates = new int[2];
        firstButton.getLocationInWindow(firstButtonCoordinates);
        firstButtonCoordinates[0] -= boardCoordinates[0];
        firstButtonCoordinates[1] -= boardCoordinates[1];
        int[] secondButtonCoordinates = new int[2];
        secondButton.getLocationInWindow(secondButtonCoordinates);
        secondButtonCoordinates[0] -= boardCoordinates[0];
        secondButtonCoordinates[1] -= boardCoordinates[1];
        canvas.drawLine(firstButtonCoordinates[0] + firstButton.getWidth() / 2, firstButtonCoordinates[1]
                + firstButton.getHeight() / 2, secondButtonCoordinates[0] + secondButton.getWidth() / 2,
                secondButtonCoordinates[1] + secondButton.getHeight() / 2, mTrackPaint);
    }

    /**
     * The highlight drawable is read only when a cell is built, so it reaches only cells created
     * by a later updateView. The other three are read on each style change.
     */
    public void setItemDrawables(Drawable itemBackgroundDrawable, Drawable itemSelectedDrawable, Drawable itemMatchedDrawable, Drawable highlightDrawable) {
        this.itemBackgroundDrawable = itemBackgroundDrawable;
        this.itemSelectedDrawable = itemSelectedDrawable;
        this.itemMatchedDrawable = itemMatchedDrawable;
        this.highlightDrawable = highlightDrawable;
    }

    /**
     * Sets the text size in the unit indicated
     *
     * @param unit Unit must be TypedValue.COMPLEX_UNIT_SP, ....PX, ....PT,...
     * @param size The desired size in the indicated unit.
     */
    public void setTextSize(int unit, float size) {
        mTextSizeUnit = unit;
        mTextSize = size;

    }

    /**
     * Cells pick up the new padding on their next updateStyle call.
     */
    public void setButtonPadding(int left, int top, int right, int bottom) {
        mButtonPaddingLeft = left;
        mButtonPaddingTop = top;
        mButtonPaddingRight = right;
        mButtonPaddingBottom = bottom;
        requestLayout();
    }

    /**
     * No redraw is requested; the new stroke shows on the next draw.
     */
    public void setTrackStroke(int strokeWidth, int color) {
        mTrackPaint.setStrokeWidth(strokeWidth);
        mTrackPaint.setColor(color);
    }

    public void setOnSearchListener(OnSearchListener onSearchListener) {
        this.mSearchListener = onSearchListener;
    }

    /**
     * A cell: the letter button with an overlay image stacked on top of it. The overlay blinks
     * between alpha 0 and 0.5, reversing without end, while the cell is SELECTED.
     */
    private class WordSearchButton extends FrameLayout {
        private Button mainButton;
        private ImageView blinkImageView;
        private Animation catchAnimation;

        public WordSearchButton(Context context) {
            super(context, null, 0);
            setGravity(Gravity.CENTER);
            catchAnimation = new AlphaAnimation(minimumImageAlpha, maximumImageAlpha);
            catchAnimation.setDuration(fadeDuration);
            catchAnimation.setRepeatMode(Animation.REVERSE);
            catchAnimation.setRepeatCount(Animation.INFINITE);

            mainButton = new Button(context, null, 0);
            mainButton.setTextSize(mTextSizeUnit, mTextSize);
            mainButton.setGravity(Gravity.CENTER);
            // Left non-clickable so the button does not consume touches, leaving the drag to the
            // board's onTouchEvent.
            mainButton.setClickable(false);
            addView(mainButton);

            blinkImageView = new ImageView(context, null, 0);
            blinkImageView.setVisibility(View.INVISIBLE);
            blinkImageView.setBackgroundDrawable(highlightDrawable);
            addView(blinkImageView);
            updateStyle(ButtonStyle.DEFAULT);
        }

        public void updateStyle(ButtonStyle newStyle) {
            switch (newStyle) {
                case SELECTED:
                    mainButton.setBackgroundDrawable(itemSelectedDrawable);
                    mainButton.setTextColor(Color.BLACK);
                    blinkImageView.setVisibility(View.VISIBLE);
                    blinkImageView.startAnimation(catchAnimation);
                    break;
                case MATCHED:
                    mainButton.setBackgroundDrawable(itemMatchedDrawable);
                    mainButton.setTextColor(Color.BLACK);
                    blinkImageView.setVisibility(View.INVISIBLE);
                    blinkImageView.clearAnimation();
                    break;
                case DEFAULT:
                    mainButton.setBackgroundDrawable(itemBackgroundDrawable);
                    mainButton.setTextColor(Color.BLACK);
                    blinkImageView.setVisibility(View.INVISIBLE);
                    blinkImageView.clearAnimation();
                    break;
            }
            // Padding is reapplied after the background change, since a new background can bring
            // its own padding. A stored value below 0 keeps the button's current padding on that
            // side.
            mainButton.setPadding(mButtonPaddingLeft >= 0 ? mButtonPaddingLeft : mainButton.getPaddingLeft(), mButtonPaddingTop >= 0 ? mButtonPaddingTop : mainButton.getPaddingTop(),
                    mButtonPaddingRight >= 0 ? mButtonPaddingRight : mainButton.getPaddingRight(), mButtonPaddingBottom >= 0 ? mButtonPaddingBottom : mainButton.getPaddingBottom());
        }

        public void setButtonText(String text) {
            mainButton.setText(text);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private enum ButtonStyle {
        SELECTED, MATCHED, DEFAULT
    }

    /**
     * onMatchWord receives the string the adapter returned for the dragged line. onTryFail fires
     * when a lift ends a drag without a word.
     */
    public interface OnSearchListener {
        public void onMatchWord(String word);
        public void onTryFail();
    }

    /**
     * onChanged only redraws, which restyles found words in dispatchDraw. onInvalidated rebuilds
     * the whole grid from the adapter's letters.
     */
    private class BoardObserver extends DataSetObserver {
        @Override
        public void onChanged(){
            invalidate();
        }

        @Override
        public void onInvalidated() {
            updateView();
        }
    }

}
