/*
 * Builds a word puzzle board with a top line of empty answer slots and a grid below it. The grid
 * holds the target word's letters at random cells, and the rest of the cells get random letters A
 * to Z. initBoard makes the letters and the button views. Tapping a grid cell moves its letter
 * into the leftmost empty slot, and tapping a filled slot sends the letter back to the cell it
 * came from. Once every slot is filled, the letters are compared with the target word and the
 * listener is told of the match or failure. onMeasure sizes every button as one square so the grid
 * rows and the answer line fit the view.
 */
package org.gardavan.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.gardavan.util.ArrayUtils;

public class PickWordView extends LinearLayout {
    /**
     * Pool for the filler letters; only cells not taken by the target word draw from it, each
     * letter with equal chance.
     */
    private final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private final int buttonSpacing = 0;// padding, make space between buttons
    /**
     * Held by addSuggestionButton and removeSuggestionButton, so moving a letter between the grid
     * and the answer line happens as one step.
     */
    private final Object moveButtonsLock = new Object();
    // buttons for showing user choices
    private PickWordButton[][] suggestionButtons;
    // buttons for showing letters that should be found to form the target word
    private PickWordButton[] answerButtons;
    private String targetWord;
    private int suggestionColsNo;
    private int suggestionRowsNo;
    /**
     * A negative value keeps the button's own padding on that side; see applyStyle.
     */
    private int mButtonPaddingLeft = -1;
    private int mButtonPaddingTop = -1;
    private int mButtonPaddingRight = -1;
    private int mButtonPaddingBottom = -1;
    private int mTextSizeUnit = TypedValue.COMPLEX_UNIT_SP;
    private float mTextSize = 25;
    /**
     * Read by PickWordButton. The blank background and the text size are used only when a button
     * is built, so set them before initBoard.
     */
    private Drawable itemBackgroundDrawable;
    private Drawable itemBlankBackgroundDrawable;
    private Drawable itemMatchedDrawable;
    private Drawable itemMissedDrawable;

    private OnPickWordListener mPickWordListener;

    public PickWordView(Context context) {
        this(context, null);
    }

    public PickWordView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * The word and sizes are stored before they are checked, so a false result still leaves them
     * in the fields while the old views stay. A word longer than cols fails because the answer
     * line must fit in one grid width; "HOUSE" with 4 columns returns false. On success every
     * child view is replaced.
     */
    public boolean initBoard(String targetWord, int cols, int rows) {
        this.targetWord = targetWord;
        this.suggestionColsNo = cols;
        this.suggestionRowsNo = rows;
        if ( targetWord.length() > cols ) {
            return false; // answer cols is more that available cells
        }
        char[][] characters = createSuggestionCharacters();
        if ( characters == null ) {
            return false; // error in creating suggestion characters
        }
        createViews(characters);
        return true;
    }

    /**
     * Each target letter goes to a cell picked through ArrayUtils.getRandomList, so the word's
     * order shows only in the answer line, not on the grid. For "CAT" on 4 columns and 3 rows, all
     * 12 positions are listed, 3 are used for C, A and T, and the other 9 get random letters.
     * Returns null when the grid has fewer cells than the word has letters.
     */
    private char[][] createSuggestionCharacters() {
        if ( targetWord.length() > suggestionColsNo * suggestionRowsNo ) {
            return null; // the target word is unsolvable
        }

        char[][] characters = new char[suggestionRowsNo][suggestionColsNo];
        List<Pair<Integer, Integer>> freePositions = new ArrayList<Pair<Integer, Integer>>(
                suggestionColsNo * suggestionRowsNo);
        for (int row = 0; row < suggestionRowsNo; row++) {
            for (int col = 0; col < suggestionColsNo; col++) {
                freePositions.add(new Pair<Integer, Integer>(row, col));
            }
        }
        List<Pair<Integer, Integer>> randomPositions = ArrayUtils.getRandomList(freePositions, targetWord.length());
        for (int i = 0; i < targetWord.length(); i++) {
            Pair<Integer, Integer> position = randomPositions.get(i);
            characters[position.first][position.second] = targetWord.charAt(i);
            // Pair compares by value, so the position used for a letter leaves the free list and
            // is not overwritten by filler below.
            freePositions.remove(position);
        }
        // fill remaining cells with random letter!
        Random rand = new Random();
        for (Pair<Integer, Integer> freePosition : freePositions) {
            characters[freePosition.first][freePosition.second] = LETTERS.charAt(rand.nextInt(LETTERS.length()));
        }

        return characters;
    }

    /**
     * Rebuilds the whole view tree: a horizontal line of answer slots on top, then a TableLayout
     * with one TableRow per grid row. Clicks of both kinds do nothing while the view is disabled.
     * Button sizes are left to onMeasure.
     */
    private void createViews(char[][] characters) {
        this.removeAllViews();
        this.setOrientation(VERTICAL);

        LinearLayout lineBoard = new LinearLayout(getContext());
        lineBoard.setOrientation(HORIZONTAL);
        lineBoard.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams lineBoardParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        lineBoardParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        lineBoard.setLayoutParams(lineBoardParams);

        answerButtons = new PickWordButton[targetWord.length()];
        // setup line of buttons for user's answer
        for (int i = 0; i < targetWord.length(); i++) {
            final PickWordButton pickWordButton = new PickWordButton(getContext());
            // Answer slots start blank with no text; they get a letter only through
            // addSuggestionButton.
            pickWordButton.setEmptyAppearance(true, null);
            pickWordButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if ( !isEnabled() ) {
                        return;
                    }
                    // Sends this slot's letter back to its grid cell; a blank slot is ignored.
                    removeSuggestionButton(pickWordButton);
                }

            });
            answerButtons[i] = pickWordButton;
            lineBoard.addView(pickWordButton);
        }

        this.addView(lineBoard);

        TableLayout tableLayout = new TableLayout(getContext());
        LinearLayout.LayoutParams gridViewParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        gridViewParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        tableLayout.setLayoutParams(gridViewParams);
        this.suggestionButtons = new PickWordButton[suggestionRowsNo][suggestionColsNo];
        // setup suggestion grid view
        for (int row = 0; row < suggestionRowsNo; row++) {
            TableRow tbrow = new TableRow(getContext());
            for (int col = 0; col < suggestionColsNo; col++) {
            	final PickWordButton pickWordButton = new PickWordButton(getContext());
            	pickWordButton.setEmptyAppearance(false, String.valueOf(characters[row][col]));

                // Copies for the click listener, which needs this cell's own row and column.
                final int finalRow = row;
                final int finalCol = col;

                pickWordButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if ( !isEnabled() ) {
							return;
						}
                        // Completion is checked only after a letter really moved, so taps on
                        // emptied cells or on a full answer line do nothing.
                        PickWordButton wordButton = addSuggestionButton(finalRow, finalCol);
                        if ( wordButton != null ) {
                        	checkCompletion(wordButton);
                        }
					}
				});
                suggestionButtons[row][col] = pickWordButton;

                tbrow.addView(pickWordButton);
            }
            tableLayout.addView(tbrow);
        }

        this.addView(tableLayout);

        requestLayout();
    }

    /**
     * Moves the letter at row and col into the leftmost blank answer slot and returns that slot,
     * recording the cell so the letter can go back. Returns null if the cell is already emptied or
     * no slot is blank. With slots A, blank, C the letter lands in the middle slot. The grid
     * button keeps its letter in lastText while blank.
     */
    private PickWordButton addSuggestionButton(int row, int col) {
    	// output: have added to an empty position
    	//			null if there no position for add from suggestionButtons
    	synchronized (moveButtonsLock) {
    		PickWordButton wordButton = suggestionButtons[row][col];
    		if ( wordButton.isInEmptyAppearanceMode() ) // has already moved this
    			return null;

    		for (PickWordButton answerButton : answerButtons) {
    			if ( !answerButton.isInEmptyAppearanceMode() )
    				continue;

                answerButton.setOriginalPosition(row, col);
                answerButton.setEmptyAppearance(false, wordButton.getButtonText());
                wordButton.setEmptyAppearance(true, null);

                if ( mPickWordListener != null ) {
                    mPickWordListener.onAddLetter();
                }

    			return answerButton;
    		}
    	}

        return null;
    }

    /**
     * Reverses addSuggestionButton: null text makes the grid button show its remembered letter
     * again, then the slot is blanked and onRemoveLetter fires.
     */
    private void removeSuggestionButton(PickWordButton addedPickWordButton) {
        synchronized (moveButtonsLock) {
        	if ( addedPickWordButton.isInEmptyAppearanceMode() ) // has not filled
                return;
            PickWordButton suggestionButton = suggestionButtons[addedPickWordButton.getOriginalPosition().first][addedPickWordButton.getOriginalPosition().second];
            suggestionButton.setEmptyAppearance(false, null);
            addedPickWordButton.setEmptyAppearance(true, null);

            if ( mPickWordListener != null ) {
                mPickWordListener.onRemoveLetter();
            }
        }
    }

	/**
	 * checks if the board is complete
	 *
	 * @return: true if lastFilled makes up a word with previous filled cells.
	 * false otherwise.
	 */
	private boolean checkCompletion(final PickWordButton lastFilledAnswerButton) {
		// find blank cells. if there is non, the board is full
		for (PickWordButton answerButton : answerButtons) {
            // Any blank slot means the answer is not complete yet; nothing is styled or reported.
            if ( answerButton.isInEmptyAppearanceMode() ) {
            	return false;
            }
        }

		// check correctness of answer
        StringBuilder resultBuilder = new StringBuilder();
        for (PickWordButton answerButton : answerButtons) {
            resultBuilder.append(answerButton.getButtonText());
        }
		// Case is ignored in the comparison.
		if ( resultBuilder.toString().equalsIgnoreCase(targetWord) ) {
			if ( mPickWordListener != null ) {
                mPickWordListener.onMatchWord();
            }
			updateAnswerStyle(ButtonStyle.MATCHED);
			return true; // seems correct ^_^
		}
		// On a wrong answer the slots show MISSED at once and onTryFail fires. Half a second later
		// the styles return to DEFAULT and the last placed letter goes back to its cell, which
		// also fires onRemoveLetter and leaves one slot free for another try.
		postDelayed(new Runnable() {

            @Override
            public void run() {
        		updateAnswerStyle(ButtonStyle.DEFAULT);
        		removeSuggestionButton(lastFilledAnswerButton);
            }
        }, 500);
		if ( mPickWordListener != null ) {
            mPickWordListener.onTryFail();
        }
		updateAnswerStyle(ButtonStyle.MISSED);
		return false;
	}

	/**
	 * Only filled slots change background, because applyStyle skips the background of blank
	 * buttons.
	 */
	protected void updateAnswerStyle(ButtonStyle style) {
		for (PickWordButton answerButton : answerButtons) {
            answerButton.applyStyle(style);
        }
	}

    /**
     * Runs after the normal measure and turns the measured size into one square item size for all
     * buttons. With width match_parent and height wrap_content, the item is the width divided by
     * the columns, and the height becomes rows plus one items: 600 px wide, 6 columns and 4 rows
     * give 100 px items and a 500 px height. With width wrap_content and height match_parent, the
     * width is found the same way from the height. Other combinations keep the size from
     * super.onMeasure.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // There is nothing to size before initBoard has built the buttons.
        if ( answerButtons == null ) {
            return;
        }

        int paddingX = getPaddingLeft() + getPaddingRight();
        int sum_B = 0;
        int contentWidth = 0;
        int contentHeight = 0;

        contentWidth = getMeasuredWidth() - paddingX;
        contentHeight = getMeasuredHeight() - (getPaddingTop() + getPaddingBottom());

        // initBoard rejects words longer than the column count, so after a successful build this
        // equals suggestionColsNo.
        int maxColsNo = Math.max(answerButtons.length, suggestionColsNo);

        // check if the size is set to wrap_contents
        ViewGroup.LayoutParams params = getLayoutParams();
        if ( params.width == LayoutParams.MATCH_PARENT && params.height == LayoutParams.WRAP_CONTENT ) {
            // we have the width so the height must be changed
            int w = contentWidth;
            // With buttonSpacing at 0, the spacing terms here and below add nothing.
            w = w - buttonSpacing * (maxColsNo - 1);// space between buttons
            int roughItemSize = w / maxColsNo;

            int minH = roughItemSize * (suggestionRowsNo + 1); // the last line is for target word
            minH += (suggestionRowsNo) * buttonSpacing;
            contentHeight = minH;

            setMeasuredDimension(contentWidth + paddingX, contentHeight + (getPaddingTop() + getPaddingBottom()));
        } else if ( params.width == LayoutParams.WRAP_CONTENT && params.height == LayoutParams.MATCH_PARENT ) {
            // the height has been set, so the width should be calculated!
            int h = contentHeight;
            h = h - buttonSpacing * (suggestionRowsNo);
            int roughItemSize = h / (suggestionRowsNo + 1);
            int minW = roughItemSize * maxColsNo;
            minW += buttonSpacing * (maxColsNo - 1);// space between buttons
            contentWidth = minW;

            setMeasuredDimension(contentWidth + paddingX, contentHeight + (getPaddingTop() + getPaddingBottom()));
        }

        int availableWidth = contentWidth;
        // leave spaces between buttons
        availableWidth -= buttonSpacing * (maxColsNo - 1);

        // calculate and set view sizes
        // set the size and margins of the first line
        int itemWidth = Math.min(
                availableWidth / maxColsNo,
                (contentHeight - sum_B - buttonSpacing * suggestionRowsNo) / (suggestionRowsNo + 1));
        // itemWidth takes the smaller of the width and height limits so the squares fit both ways:
        // 600 by 300 px with 6 columns and 4 rows gives min(100, 60) = 60.
        for (int i = 0; i < answerButtons.length; i++) {
            // Answer slots get new LinearLayout params on each pass, with a left margin only
            // between neighbours.
            ViewGroup.LayoutParams childParams = new LinearLayout.LayoutParams(itemWidth, itemWidth);
            if ( i > 0 ) {
                ((LinearLayout.LayoutParams) childParams).leftMargin = buttonSpacing;
            }
            answerButtons[i].setLayoutParams(childParams);
        }

        // calculate and set margins
        int leftM = (availableWidth - (maxColsNo * itemWidth)) / 2;
        int topM = (contentHeight - sum_B - suggestionRowsNo * itemWidth - (suggestionRowsNo - 1) * buttonSpacing) / 2;

        // set the size and margins of the table
        for (int row = 0; row < suggestionRowsNo; row++) {
            for (int col = 0; col < maxColsNo; col++) {
                // The cast relies on TableRow having given each button TableRow.LayoutParams when
                // it was added in createViews.
                TableRow.LayoutParams layParams = (TableRow.LayoutParams) suggestionButtons[row][col].getLayoutParams();
                layParams.height = itemWidth;
                layParams.width = itemWidth;

                // set margins
                if ( col == 0 ) {
                    layParams.leftMargin = leftM;
                } else {
                    layParams.leftMargin = 0;
                }
                if ( row == 0 ) {
                    layParams.topMargin = topM;
                } else {
                    layParams.topMargin = 0;
                }
                layParams.topMargin = 0;
            }
        }
    }

    /**
     * Only stores the drawables. Buttons built before this keep their blank background, while the
     * other three are read each time applyStyle runs.
     */
    public void setItemDrawables(Drawable itemBackgroundDrawable, Drawable itemBlankBackgroundDrawable,
                                 Drawable itemMatchedDrawable, Drawable itemMissedDrawable) {
        this.itemBackgroundDrawable = itemBackgroundDrawable;
        this.itemBlankBackgroundDrawable = itemBlankBackgroundDrawable;
        this.itemMatchedDrawable = itemMatchedDrawable;
        this.itemMissedDrawable = itemMissedDrawable;
    }

    private enum ButtonStyle {
    	MATCHED, MISSED, DEFAULT
    }

    /**
     * A letter tile: a FrameLayout with a blank background button under a main button that shows
     * the letter. In the blank state the main button is hidden after a shrink animation, so the
     * blank background shows through.
     */
    private class PickWordButton extends FrameLayout {
        private Button mainButton;

        /**
         * Last non-null text given, so a tile emptied with no text can show its letter again when
         * it is refilled with null.
         */
        private String lastText;
        private boolean emptyAppearance = true;
        /**
         * Grid row and column that the slot's letter came from; it has meaning only while the slot
         * is filled.
         */
        private int originalX;
        private int originalY;

        public PickWordButton(Context context) {
            super(context, null, 0);

            setBackgroundColor(Color.TRANSPARENT);
            
            //button used for blank appearance
            Button viewBlankBackground = new Button(context, null, 0);
            viewBlankBackground.setBackgroundDrawable(itemBlankBackgroundDrawable);
            addView(viewBlankBackground);

            mainButton = new Button(context, null, 0);
            mainButton.setTextColor(Color.BLACK);
            // Text size is fixed here, so setTextSize affects only buttons built later.
            mainButton.setTextSize(mTextSizeUnit, mTextSize);
            mainButton.setGravity(Gravity.CENTER);

            applyStyle(ButtonStyle.DEFAULT);
            addView(mainButton);
        }

        public String getButtonText() {
            return mainButton.getText().toString();
        }

        /**
         * emptyAppearance is set before the animation and applyStyle because both read it.
         * applyStyle changes the background only of a filled tile, and the animation's end hides
         * the button only if the tile is still blank.
         */
        public void setEmptyAppearance(boolean isEmpty, String text) {
        	this.emptyAppearance = isEmpty;
            if ( text != null )
                this.lastText = text;
            if ( isEmpty ) {
            	doEmptyAnimation();
                // A blank tile shows no text unless text is given.
                mainButton.setText(text == null ? "" : text);
            } else {
            	doFillAnimation();
                // recall button style to update colors or something like that!
                applyStyle(ButtonStyle.DEFAULT);
                // set text
                mainButton.setText(text == null ? (this.lastText != null ? this.lastText : "") : text);
            }

        }

        public boolean isInEmptyAppearanceMode() {
            return emptyAppearance;
        }

        public void setOriginalPosition(int row, int col) {
            originalX = row;
            originalY = col;
        }

        public Pair<Integer, Integer> getOriginalPosition() {
            return new Pair<Integer, Integer>(originalX, originalY);
        }
        
        private void doEmptyAnimation() {
			doAnimation(false);
		}
		private void doFillAnimation() {
			doAnimation(true);
		}
		/**
		 * Scales the letter button about its centre, from 0 to 1 when filling and from 1 to 0 when
		 * emptying, over 300 ms with an overshoot. clearAnimation first stops any running
		 * animation, so a quick refill replaces the shrink.
		 */
		private void doAnimation(boolean forFill) {
            mainButton.clearAnimation();
            Animation anim;
	        if ( forFill ) {
	        	anim = new ScaleAnimation(0, 1, 0, 1, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
	        } else {
		        anim = new ScaleAnimation(1, 0, 1, 0, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
	        }
	        anim.setDuration(300);
	        anim.setInterpolator(new OvershootInterpolator(1.5f));
	        anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
		        	mainButton.setVisibility(View.VISIBLE);
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
			        // Checked at the end rather than at the start, so a tile refilled while
			        // shrinking stays visible.
			        if ( emptyAppearance ) {
			        	mainButton.setVisibility(View.INVISIBLE);
			        }
				}
			});
	        mainButton.startAnimation(anim);
		}

        /**
         * Padding is applied to blank tiles too; a negative padding field keeps the button's
         * current padding on that side.
         */
        private void applyStyle(PickWordView.ButtonStyle style) {
        	if ( !this.emptyAppearance ) {
	            switch (style) {
	                case DEFAULT:
	                    mainButton.setBackgroundDrawable(itemBackgroundDrawable);
	                    break;
	                case MATCHED:
	                    mainButton.setBackgroundDrawable(itemMatchedDrawable);
	                    break;
	                case MISSED:
	                    mainButton.setBackgroundDrawable(itemMissedDrawable);
	                    break;
                    default:
                        break;
	            }
        	}
            mainButton.setPadding(
            		mButtonPaddingLeft >= 0 ? mButtonPaddingLeft : mainButton.getPaddingLeft(),
    				mButtonPaddingTop >= 0 ? mButtonPaddingTop : mainButton.getPaddingTop(),
    				mButtonPaddingRight >= 0 ? mButtonPaddingRight : mainButton.getPaddingRight(),
    				mButtonPaddingBottom >= 0 ? mButtonPaddingBottom : mainButton.getPaddingBottom());
        }

        
    }

    /**
     * Read only when a PickWordButton is built, so call this before initBoard.
     */
    public void setTextSize(int unit, float size) {
		mTextSizeUnit = unit;
		mTextSize = size;
	}

	/**
	 * The values reach the buttons only through applyStyle, that is when a tile is built, filled
	 * or restyled; requestLayout alone does not apply them.
	 */
	public void setButtonPadding(int left, int top, int right, int bottom) {
		mButtonPaddingLeft = left;
		mButtonPaddingTop = top;
		mButtonPaddingRight = right;
		mButtonPaddingBottom = bottom;
		requestLayout();
	}

    public void setOnPickWordListener(OnPickWordListener l) {
        mPickWordListener = l;
    }

    /**
     * onRemoveLetter also fires when a wrong answer returns its last letter; onTryFail and
     * onMatchWord fire only when all slots are filled.
     */
    public static interface OnPickWordListener {
        void onAddLetter();
        void onRemoveLetter();
        void onTryFail();
        void onMatchWord();
    }
}
