/*
 * Shows a list whose rows open or close with an animated change of height when tapped, and records
 * each row's expanded state in the adapter. Every tap goes through an internal click listener,
 * which calls expandView or collapseView and then passes the tap on to the listener the caller
 * set. On Honeycomb and later, each change first records every visible row's top and bottom and
 * lets the list lay out once. It then scrolls so the item stays in view, puts the rows back where
 * they were, and animates their top and bottom to the new layout. The two pre-draw passes share
 * mShouldRemoveObserver and mTranslate, and dispatchDraw draws the rows that relayout detached,
 * held in mViewsToDraw, while they move.
 */
package ir.lorritor.dastoor.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import ir.lorritor.dastoor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * a listview that wraps the ExpandableListAdapter created to wrap any others list adapters that
 * holds items with collapsed and expanded view and able to expand or collapse those items with animation.
 *
 */

public class ExpandableListView extends ListView {

    /**
     * Caller's click listener, called after the internal listener has handled expanding or
     * collapsing; null when none was set.
     */
    private AdapterView.OnItemClickListener mItemClickListener;

    /**
     * Installed on ListView itself in init, so every row tap passes through here first.
     */
    private AdapterView.OnItemClickListener mInternalItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Rows toggle only when the list has no choice mode and the row view is an
            // ExpandableItem; otherwise the tap is just forwarded.
            if (getChoiceMode() == ListView.CHOICE_MODE_NONE && view instanceof ExpandableItem) {
                ExpandableItem expandableItem = (ExpandableItem) view;
                // Both the adapter as a whole and this row must allow expanding.
                if (getExpandableAdapter().isExpandable() && expandableItem.isExpandable()) {
                    if (!expandableItem.isExpanded()) {    //expand on click
                        expandView(view);
                        // List positions count header views, so the header count is subtracted to
                        // get the adapter index: with 2 headers, a tap at position 5 marks adapter
                        // item 3.
                        getExpandableAdapter().setExpanded(position - getHeaderViewsCount(), true);
                    } else {    //collapse on click
                        collapseView(view);
                        getExpandableAdapter().setExpanded(position - getHeaderViewsCount(), false);
                    }
                }
            }
            // Forwarded after any toggle has started, whether or not the row toggled.
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(parent, view, position, id);
            }
        }
    };

    public ExpandableListView(Context context) {
        this(context, null);
    }

    public ExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * inits member with default params
     */
    private void init() {
        // Goes to ListView directly, because this class's own setOnItemClickListener only stores
        // the caller's listener.
        super.setOnItemClickListener(mInternalItemClickListener);
        // Keeps row children from taking focus, so taps on a row reach onItemClick instead of a
        // child.
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
    }

    /**
     * this method is forbidden you can't use it, use setAdapter(ExpandableListAdapter) instead.
     */
    @Override
    public final void setAdapter(ListAdapter adapter) {
        // Being final and throwing, this leaves setAdapter(ExpandableListAdapter) as the way to
        // give this list an adapter.
        throw new UnsupportedOperationException("please use setAdapter(ExpandableListAdapter adapter)");
    }

    /**
     * set the given  expandable adapter to the listview
     *
     * @param adapter the adapter that holds all the views
     */
    public void setAdapter(ExpandableListAdapter<? extends ExpandableItem> adapter) {
        // Calls ListView's setAdapter, passing by the overridden one above that throws.
        super.setAdapter(adapter);
    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
        // The internal listener stays installed; l is only stored and called from it.
        mItemClickListener = l;
    }

    /**
     * get the expandableadapter. It does not override getAdapter(): AdapterView counts the items
     * through getAdapter(), which must stay the header wrapper that the list holds.
     */
    @SuppressWarnings("unchecked")
    public ExpandableListAdapter<? extends ExpandableItem> getExpandableAdapter() {
        // ListView wraps the adapter in a HeaderViewListAdapter only when header or footer views
        // were added; otherwise it holds the adapter itself.
        ListAdapter adapter = super.getAdapter();
        // When headers or footers exist, the real adapter sits inside the wrapper and is
        // unwrapped; the unchecked cast relies on the adapter having come through
        // setAdapter(ExpandableListAdapter).
        if (adapter instanceof HeaderViewListAdapter)
            return (ExpandableListAdapter<? extends ExpandableItem>) ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        else
            return (ExpandableListAdapter<? extends ExpandableItem>) adapter;
    }

    /*
     * computes how far the item's top and bottom should move while it expands or collapses
     * by the given height.
     */
    private int[] getTopAndBottomTranslations(int top, int bottom, int height, boolean isExpanding) {

        // In every branch the returned pair adds up to height: the first value is how far the top
        // moves up, the second how far the bottom moves down.
        int originalHeight = (bottom - top);

        if (isExpanding) {
            boolean isTopBeyondScreen = (top < 0);
            boolean isBottomBeyondScreen = ((top + originalHeight + height) > getHeight());
            // Item starts above the list's top: top is kept, so for top -20 and height 100 the
            // pair is {-20, 120}.
            if (isTopBeyondScreen) {
                bottom = height - top;
            } else if (isBottomBeyondScreen) {
                // Example: list 1000 high, item top 800 and 100 high, growing by 300: 1200 exceeds
                // 1000 by 200, and 800 - 200 is not negative, so the pair is {200, 100}.
                int diff = (top + originalHeight + height) - getHeight();
                // Rising by diff would pass the list's top, so the top rises by its whole distance
                // from the top instead: top 150, diff 200 and height 300 give {150, 150}.
                if (top - diff < 0) {
                    bottom = height - top;
                } else {
                    //diff could be in the boundaries, so the expanded view fills completely the screen now.
                    top = diff;
                    bottom = height - top;
                }
            } else {
                // The grown item fits below its place, so only the bottom moves, by the whole
                // growth.
                top = 0;
                bottom = height;
            }
        } else {
            //view is collapsing
            int scrollY = computeVerticalScrollOffset();
            // Content still left to scroll below the visible part of the list.
            int sbottom = computeVerticalScrollRange() - scrollY - computeVerticalScrollExtent();
            boolean viewOversScrolledTop = ((bottom - height) < 0);
            boolean viewOversScrolledBottom = ((height > sbottom) && !(sbottom < 0));
            // Example: shrinking by 300 with 100 left to scroll below gives {200, 100}: the bottom
            // takes what can scroll and the top takes the rest.
            if (viewOversScrolledBottom) {
                //for bot state will keeped
                top = (height - sbottom);
                bottom = height - top;
            } else if (viewOversScrolledTop) {
                //top will set directly based on the state.
                top = (height - bottom);
            } else {
                top = 0;
                bottom = height;
            }
        }

        // Index 0 is read as translateTop and index 1 as translateBottom by the caller.
        return new int[]{top, bottom};
    }

    /**
     * Rows that the expanding relayout detached from the list; dispatchDraw draws them by hand
     * until the animation ends and this list is cleared.
     */
    private List<View> mViewsToDraw = new ArrayList<>();

    /**
     * expand a view with some animations
     *
     * @param view the item thie should be expanded
     */

    public void expandView(final View view) {
        final ExpandableItem expandableItem = (ExpandableItem) view;


        final Drawable background = view.getBackground();
        // The animators from getAnimation drive View.setTop and View.setBottom, which exist only
        // from Honeycomb (API 11) on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            //older devices only fade the background and expand the item without moving it
            ObjectAnimator.ofObject(view, "backgroundColor", new ArgbEvaluator(), getContext().getResources().getColor(R.color.expandable_item_selected_color), getContext().getResources().getColor(R.color.expandable_item_transparent_color)).start();
            expandableItem.setExpanded(true);
        } else {
            //steps:
            //  1.here calculate the positions of all visible items
            final int oldTop = view.getTop();
            final int oldBottom = view.getBottom();
            final HashMap<View, int[]> oldCoordinates = new HashMap<>();
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                // Transient state makes the list keep this very view through the coming relayout
                // instead of recycling it, so it can be put back and animated.
                ViewCompat.setHasTransientState(child, true);
                // Keyed by view, so a row is matched to its old place even if it changes index or
                // leaves the list.
                oldCoordinates.put(child, new int[]{child.getTop(), child.getBottom()});
            }
            //  2.open the view, means call setExpanded(true);
            expandableItem.setExpanded(true);
            //  3.modify the items positions respectively. means: all items under that view should translate with the view height
            //    items on the top of that view are not moving,view itself will move zhe top and bottom
            //  4.run translate animation
            //  5.reset the views positions after animation in its end.
            final ViewTreeObserver observer = getViewTreeObserver();
            // The listener runs over two pre-draw passes: the first computes the moves, scrolls
            // and cancels that frame; the second lays rows back at their old places and starts the
            // animation.
            observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                public boolean onPreDraw() {
                    // mShouldRemoveObserver is shared with collapseView's listener and flips on
                    // each pass; the code relies on one listener's two passes both running before
                    // another listener starts.
                    if (!mShouldRemoveObserver) {
                        mShouldRemoveObserver = true;
                        int top = view.getTop();
                        int bottom = view.getBottom();
                        // Growth of the item: a row 100 high before and 400 high after the
                        // relayout gives height 300.
                        int height = bottom - top - (oldBottom - oldTop); //height of expanded view
                        mTranslate = getTopAndBottomTranslations(oldTop, oldBottom, height, true);
                        //scroll the list so the expanded item stays in view
                        int newTop = view.getTop();
                        // oldY is where the item's top will be when the animation ends: its old
                        // top minus the upward move.
                        int oldY = oldTop - mTranslate[0];
                        View firstChild = getChildAt(0);
                        int firstChildTop = firstChild.getTop();
                        int firstVisiblePosition = getFirstVisiblePosition();
                        int count = getChildCount();

                        // Scrolling the content up by dy brings the item's laid-out top, newTop,
                        // to oldY.
                        int dy = newTop - oldY;

                        int i = 0;
                        for (i = 0; i < count; i++) {
                            View tmpChild = getChildAt(i);
                            // Rows whose visible height fits in dy are scrolled past whole.
                            // Example: dy 200 and a first row visible from 0 to 150 leave offset
                            // 50, so that row is skipped and dy becomes 50. The next row, from 150
                            // to 300, gives -100 and stops the loop, so the list is set to
                            // position+1 at top -50.
                            int movedBy = (tmpChild.getBottom() - Math.max(0, tmpChild.getTop()));
                            int offset = dy - movedBy;
                            if (offset <= 0) {
                                break;
                            }
                            dy = offset;
                            firstVisiblePosition++;
                        }
                        // Once a row has been skipped, the next row is taken as starting at the
                        // list's top.
                        firstChildTop = i > 0 ? 0 : firstChildTop;
                        setSelectionFromTop(firstVisiblePosition, firstChildTop - dy);
                        requestLayout();
                        // Returning false drops this frame, so the scrolled layout is never drawn
                        // before the rows are put back; the next pre-draw takes the second branch.
                        return false;
                    }
                    mShouldRemoveObserver = false;
                    // Removed so the listener does not run on later frames.
                    observer.removeOnPreDrawListener(this);

                    int translateTop = mTranslate[0];
                    int translateBottom = mTranslate[1];

                    List<Animator> animators = new ArrayList<>();
                    int index = indexOfChild(view);
                    for (View v : oldCoordinates.keySet()) {
                        int[] coordinates = oldCoordinates.get(v);
                        // Each recorded row goes back to where it was before expanding, so the
                        // animation starts from the old picture.
                        v.layout(v.getLeft(), coordinates[0], v.getRight(), coordinates[1]);
                        // No parent means the relayout detached the row. It is drawn through
                        // mViewsToDraw and moves up by translateTop if it sat above the item, down
                        // by translateBottom otherwise, and its transient state lasts until the
                        // animation ends.
                        if (v.getParent() == null) {
                            mViewsToDraw.add(v);
                            int diff = (coordinates[0] < oldTop) ? -translateTop : translateBottom;
                            animators.add(getAnimation(v, diff, diff));
                        } else {
                            int childIndex = indexOfChild(v);
                            if (v != view) {
                                // Attached rows follow the same rule, judged by child index
                                // against the item's index.
                                int diff = (childIndex > index) ? translateBottom : -translateTop;
                                animators.add(getAnimation(v, diff, diff));

                            }

                            ViewCompat.setHasTransientState(v, false);
                        }
                    }

                    expandableItem.getExpandedView();

                    expandableItem.onPreExpand();
                    // The item itself spreads: its top moves up by translateTop and its bottom
                    // down by translateBottom, which together equal its growth.
                    animators.add(getAnimation(view, -translateTop, translateBottom));
                    // The backgroundColor animator sets a plain colour on the row, replacing its
                    // drawable, which is why the saved background is restored at the end.
                    animators.add(ObjectAnimator.ofObject(view, "backgroundColor", new ArgbEvaluator(),
                                    getContext().getResources().getColor(R.color.expandable_item_selected_color),
                                    getContext().getResources().getColor(R.color.expandable_item_middle_color)
                            )
                    );


                    // The list is disabled while rows move, so taps cannot start another expand or
                    // collapse mid-animation.
                    setEnabled(false);
                    setClickable(false);

                    AnimatorSet set = new AnimatorSet();
                    set.playTogether(animators);
                    set.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            setEnabled(true);
                            setClickable(true);
                            ObjectAnimator animator = ObjectAnimator.ofObject(view, "backgroundColor", new ArgbEvaluator(),
                                    getContext().getResources().getColor(R.color.expandable_item_middle_color),
                                    getContext().getResources().getColor(R.color.expandable_item_transparent_color)
                            );
                            animator.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    // Puts back the drawable the row had before the colour
                                    // animators replaced it.
                                    view.setBackgroundDrawable(background);
                                }
                            });
                            animator.start();
                            if (mViewsToDraw.size() > 0) {
                                for (View child : mViewsToDraw) {
                                    // Detached rows are let go only now that they have finished
                                    // moving, and clearing the list stops dispatchDraw from
                                    // drawing them.
                                    ViewCompat.setHasTransientState(child, false);
                                }
                            }
                            mViewsToDraw.clear();
                        }
                    });


                    set.start();
                    // Returning true draws this frame with the rows back at their old places, from
                    // which the animators take over.
                    return true;
                }
            });
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Detached rows are not children, so super does not draw them; each is drawn at its
        // animated top by shifting the canvas there and back.
        if (mViewsToDraw.size() == 0) return;
        for (View v : mViewsToDraw) {
            canvas.translate(0, v.getTop());
            v.draw(canvas);
            canvas.translate(0, -v.getTop());
        }
    }


    /**
     * Pair of moves computed in the first pre-draw pass and read in the second: index 0 for the
     * item's top, index 1 for its bottom.
     */
    private int[] mTranslate;

    /**
     * collapse the expanded view with some animations
     *
     * @param view the item the should be collapsed
     */
    private void collapseView(final View view) {

        final ExpandableItem expandableItem = (ExpandableItem) view;

        final Drawable background = view.getBackground();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            //older devices only fade the background and collapse the item without moving it
            ObjectAnimator.ofObject(view, "backgroundColor", new ArgbEvaluator(), getContext().getResources().getColor(R.color.expandable_item_selected_color), getContext().getResources().getColor(R.color.expandable_item_transparent_color)).start();
            expandableItem.setExpanded(false);


            // With immediate set to true, parents scroll the collapsed area of the row into view
            // without animation.
            requestRectangleOnScreen(new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getTop() + expandableItem.getCollapsedHeight()), true);

        } else {
            //steps:
            //  1.here calculate the positions of all visible items
            final int oldTop = view.getTop();
            final int oldBottom = view.getBottom();
            final HashMap<View, int[]> oldCoordinates = new HashMap<>();
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                ViewCompat.setHasTransientState(child, true);
                oldCoordinates.put(child, new int[]{child.getTop(), child.getBottom()});
            }
            //  2.close the view, means set layout params to collapsedheight;
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, expandableItem.getCollapsedHeight()));
            // With the height pinned to the collapsed height, the next layout places rows as they
            // will be after closing, while the expanded content stays until the animation ends;
            // the rectangle asks parents to show the row at that height.
            requestRectangleOnScreen(new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getTop() + expandableItem.getCollapsedHeight()), true);



            //  3.modify the items positions respectively. means: all items below the view translate up
            //    and items above the view translate down.
            //    view itself will move zhe top down and bottom up.
            //  4.run translate animation
            //  5.reset the views positions after animation in its end.
            final ViewTreeObserver observer = getViewTreeObserver();
            // Same two-pass pre-draw pattern as in expandView.
            observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                public boolean onPreDraw() {
                    if (!mShouldRemoveObserver) {
                        mShouldRemoveObserver = true;
                        int top = view.getTop();
                        int bottom = view.getBottom();
                        // Top change and shrink: a row from 100 to 500 laid out from 100 to 200
                        // gives {0, 300}.
                        mTranslate = new int[]{(top - oldTop), Math.abs(oldBottom - bottom)};

                        //scroll the list so the collapsed item stays in view
                        int newTop = view.getTop();
                        int oldY = oldTop + mTranslate[0];
                        View firstChild = getChildAt(0);
                        int firstChildTop = firstChild.getTop();
                        int firstVisiblePosition = getFirstVisiblePosition();
                        int count = getChildCount();
                        // Since newTop equals top and oldY is oldTop plus (top - oldTop), dy works
                        // out to zero, so the loop below only skips rows whose bottom is above the
                        // list's top.
                        int dy = newTop - oldY;
                        int i = 0;
                        for (i = 0; i < count; i++) {
                            View tmpChild = getChildAt(i);
                            // A row wholly above the list's top is stepped past without changing
                            // dy.
                            if (tmpChild.getBottom() < 0)
                            {
                                firstVisiblePosition++;
                            } else {
                                int movedBy = tmpChild.getBottom() - Math.max(0, tmpChild.getTop());
                                int offset = dy - movedBy;
                                if (offset <= 0) {
                                    break;
                                }
                                firstVisiblePosition++;
                                dy = offset;
                            }
                        }
                        firstChildTop = i > 0 ? 0 : firstChildTop;
                        setSelectionFromTop(firstVisiblePosition,
                                (firstChildTop) - dy);
                        requestLayout();
                        return false;
                    }

                    mShouldRemoveObserver = false;
                    observer.removeOnPreDrawListener(this);

                    int translateTop = mTranslate[0];
                    int translateBottom = mTranslate[1];

                    // Rows that were recorded go back to their old places. Rows new to the list
                    // have no record: they are shifted opposite to their coming move, down by
                    // translateBottom if below the item or up by translateTop if above, so the
                    // animation below brings them back to where the layout put them.
                    int index = indexOfChild(view);
                    int childCount = getChildCount();
                    int childIndex;
                    for (int i = 0; i < childCount; i++) {
                        View v = getChildAt(i);
                        int[] coordinates = oldCoordinates.get(v);
                        if (coordinates != null) {
                            v.layout(v.getLeft(), coordinates[0], v.getRight(), coordinates[1]);
                            ViewCompat.setHasTransientState(v, false);
                        } else {
                            childIndex = i;
                            int diff = (childIndex > index) ? translateBottom : -translateTop;
                            v.layout(v.getLeft(), v.getTop() + diff, v.getRight(), v.getBottom() + diff);
                        }
                    }
                    // Children that the relayout detached are out of the list now; their transient
                    // state is released so that the list does not keep them.
                    for (View v : oldCoordinates.keySet()) {
                        if (v.getParent() == null)
                            ViewCompat.setHasTransientState(v, false);
                    }

                    // Read before the animation starts, since its alpha is reset when the
                    // animation ends.
                    final View expandedView = expandableItem.getExpandedView();
                    List<Animator> animators = new ArrayList<>();
                    for (int i = 0; i < childCount; i++) {
                        View v = getChildAt(i);
                        if (v != view) {
                            childIndex = i;
                            // The reverse of expandView: rows below move up by the shrink and rows
                            // above move down by the item's top change.
                            int diff = (childIndex > index) ? -translateBottom : translateTop;
                            animators.add(getAnimation(v, diff, diff));

                        }
                    }

                    // The item's top moves down by translateTop and its bottom up by
                    // translateBottom, ending at its collapsed place.
                    animators.add(getAnimation(view, translateTop, -translateBottom));
                    animators.add(ObjectAnimator.ofObject(view, "backgroundColor", new ArgbEvaluator(),
                                    getContext().getResources().getColor(R.color.expandable_item_selected_color),
                                    getContext().getResources().getColor(R.color.expandable_item_middle_color)
                            )
                    );

                    setEnabled(false);
                    setClickable(false);

                    AnimatorSet set = new AnimatorSet();
                    set.playTogether(animators);
                    set.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The content closes only now, after the rows have moved.
                            expandableItem.setExpanded(false);
                            // Swaps the pinned collapsed height back to WRAP_CONTENT so later
                            // layouts measure the row from its content.
                            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            setEnabled(true);
                            setClickable(true);
                            // Returns the expanded view to fully opaque.
                            expandedView.setAlpha(1);
                            ObjectAnimator animator = ObjectAnimator.ofObject(view, "backgroundColor", new ArgbEvaluator(),
                                    getContext().getResources().getColor(R.color.expandable_item_middle_color),
                                    getContext().getResources().getColor(R.color.expandable_item_transparent_color)
                            );
                            animator.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    view.setBackgroundDrawable(background);
                                }
                            });
                            animator.start();
                        }
                    });

                    set.start();
                    return true;
                }
            });
        }

    }

    ///builds an animator that moves the view's top and bottom by the given offsets.
    ///
    private Animator getAnimation(final View v, float top, float bottom) {
        // The offsets are relative to the top and bottom read here, so the animator must be built
        // after the view is laid where the animation starts; "top" and "bottom" are applied
        // through View.setTop and View.setBottom.
        int oldTop = v.getTop();
        int oldBottom = v.getBottom();
        return ObjectAnimator.ofPropertyValuesHolder(v, PropertyValuesHolder.ofInt("top", oldTop, (int) (oldTop + top)),
                PropertyValuesHolder.ofInt("bottom", oldBottom, (int) (oldBottom + bottom)));
    }

    /**
     * False before a listener's first pre-draw pass, true between its two passes; the second pass
     * sets it back to false.
     */
    private boolean mShouldRemoveObserver = false;

}
