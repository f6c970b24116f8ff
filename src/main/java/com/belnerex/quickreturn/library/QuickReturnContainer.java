package com.belnerex.quickreturn.library;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;

/**
 * Holds a list and a header drawn over its top. The offset view (an empty list header) keeps the
 * header's height free above the first row. While the list scrolls down the header slides out;
 * scrolling up brings it back.
 */
public class QuickReturnContainer extends FrameLayout {

    private static final int ANIMATION_DURATION = 200;

    private View offsetView;
    private AbsListView observedView;
    private View headerView;
    private boolean quickReturn;
    private boolean snapOnIdle;
    private boolean startHidden;
    private boolean permanentlyHidden;
    private int headerHeight;

    private final View.OnLayoutChangeListener headerLayoutListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            if (bottom - top != oldBottom - oldTop) {
                // Posted: the offset view must not be resized inside this layout pass.
                post(new Runnable() {
                    @Override
                    public void run() {
                        setupView();
                    }
                });
            }
        }
    };

    private final AbsOnScrollListenerWrapper scrollListener = new AbsOnScrollListenerWrapper(new ScrollYProvider() {
        @Override
        public int getScrollY(AbsListView listView) {
            return Helpers.getScrollY(listView);
        }
    }) {
        @Override
        public void onScrollChanged(AbsListView view, int l, int t, int oldl, int oldt) {
            if (headerView == null || permanentlyHidden)
                return;
            float translation = quickReturn ? headerView.getTranslationY() - (t - oldt) : -t;
            headerView.setTranslationY(Math.max(-headerHeight, Math.min(0, translation)));
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (snapOnIdle && scrollState == SCROLL_STATE_IDLE && headerView != null && !permanentlyHidden) {
                boolean show = headerView.getTranslationY() > -headerHeight / 2f;
                headerView.animate().translationY(show ? 0 : -headerHeight).setDuration(ANIMATION_DURATION);
            }
        }
    };

    public QuickReturnContainer(Context context) {
        super(context);
    }

    public QuickReturnContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The view whose height keeps the header's room at the top of the list content.
     */
    public void setOffsetView(View offsetView) {
        this.offsetView = offsetView;
    }

    public void setObservedView(AbsListView observedView) {
        this.observedView = observedView;
    }

    /**
     * @param quickReturn true: the header returns as soon as the list scrolls up; false: it comes
     *                    back only with the top of the list
     * @param snapOnIdle  when scrolling stops, finish showing or hiding a half-shown header
     * @param startHidden the header starts out of sight
     */
    public void attachHeaderView(View header, boolean quickReturn, boolean snapOnIdle, boolean startHidden) {
        if (headerView != null)
            headerView.removeOnLayoutChangeListener(headerLayoutListener);
        headerView = header;
        this.quickReturn = quickReturn;
        this.snapOnIdle = snapOnIdle;
        if (header.getParent() == null)
            addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        header.addOnLayoutChangeListener(headerLayoutListener);
        this.startHidden = startHidden;
    }

    /**
     * Gives the offset view the header's current height and starts observing the list. Safe to
     * call again when the header's height changes.
     */
    public void setupView() {
        if (headerView != null && !permanentlyHidden) {
            headerHeight = headerView.getHeight();
            if (offsetView != null && offsetView.getMinimumHeight() != headerHeight) {
                offsetView.setMinimumHeight(headerHeight);
                offsetView.requestLayout();
            }
            // Hidden once its height is known.
            if (startHidden && headerHeight > 0) {
                headerView.setTranslationY(-headerHeight);
                startHidden = false;
            }
        }
        if (observedView != null)
            observedView.setOnScrollListener(scrollListener);
    }

    /**
     * Slides a shown header out; it returns on the next scroll up.
     */
    public void hideShownQuickReturns(boolean animate) {
        if (headerView == null || permanentlyHidden)
            return;
        if (animate)
            headerView.animate().translationY(-headerHeight).setDuration(ANIMATION_DURATION);
        else
            headerView.setTranslationY(-headerHeight);
    }

    /**
     * Hides the header for good and leaves offsetHeight pixels above the first row.
     */
    public void permanentlyHideQuickReturnHeader(int offsetHeight, boolean animate) {
        if (headerView == null)
            return;
        permanentlyHidden = true;
        if (animate) {
            headerView.animate().translationY(-headerView.getHeight()).setDuration(ANIMATION_DURATION)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            headerView.setVisibility(View.GONE);
                        }
                    });
        } else {
            headerView.setVisibility(View.GONE);
        }
        if (offsetView != null) {
            offsetView.setMinimumHeight(offsetHeight);
            offsetView.requestLayout();
        }
    }
}
