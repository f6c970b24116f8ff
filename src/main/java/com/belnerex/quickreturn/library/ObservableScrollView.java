package com.belnerex.quickreturn.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ScrollView;

/**
 * ScrollView that forwards offsets and list-style scroll states to a GenericOnScrollListener.
 * Without a listener it behaves as a plain ScrollView.
 */
public class ObservableScrollView extends ScrollView {

    protected GenericOnScrollListener<ObservableScrollView> onScrollListener;

    protected boolean isTouching, isScrolling;

    protected int touchSlop;

    public ObservableScrollView(Context context) {
        super(context);

        setup();
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setup();
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setup();
    }

    protected void setup() {
        // Touch slop in pixels, scaled for the device density. Steps no larger than this count as
        // the scroll settling.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public void setOnScrollListener(GenericOnScrollListener<ObservableScrollView> listener) {
        this.onScrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener != null) {
            onScrollListener.onScrollChanged(this, l, t, oldl, oldt);
            
            // A step larger than the slop, strictly inside (0, bottom-most offset), counts as still
            // scrolling. Anything else, including reaching the top or the bottom, reports idle once
            // no finger is down.
            if ((Math.abs(t-oldt) > touchSlop ) && t > 0
            		&& t < getChildAt(0).getHeight() - (getHeight() - getPaddingTop() - getPaddingBottom())) {
                isScrolling = true;
            } else {
                isScrolling = false;

                if (!isTouching) {
                    onScrollListener.onScrollStateChanged(this, OnScrollListener.SCROLL_STATE_IDLE);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (onScrollListener != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    onScrollListener.onScrollStateChanged(this, OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
                    isTouching = true;

                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    // A move is a touch scroll. Scrolling is cleared here and set again by
                    // onScrollChanged when this move scrolls, so a finger held still before
                    // lifting leaves it unset.
                    onScrollListener.onScrollStateChanged(this, OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
                    isScrolling = false;
                    isTouching = true;

                    break;
                }

                case MotionEvent.ACTION_SCROLL: {
                    onScrollListener.onScrollStateChanged(this, OnScrollListener.SCROLL_STATE_FLING);
                    isScrolling = true;
                    isTouching = true;

                    break;
                }

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    isTouching = false;

                    // While scrolling is still flagged, the view flings on and idle is reported later
                    // by onScrollChanged, once the steps fall within the slop.
                    if (!isScrolling) {
                        onScrollListener.onScrollStateChanged(this, OnScrollListener.SCROLL_STATE_IDLE);
                    } else {
                        onScrollListener.onScrollStateChanged(this, OnScrollListener.SCROLL_STATE_FLING);
                    }

                    break;
                }
            }
        }

        // The event always reaches ScrollView, so scrolling still happens. The listener only
        // observes.
        return super.onTouchEvent(ev);
    }
}
