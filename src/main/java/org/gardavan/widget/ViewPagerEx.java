/*
 * A ViewPager whose swiping can be switched off. While paging is disabled, both touch methods
 * return false, so the pager neither intercepts nor handles touches.
 */
package org.gardavan.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ViewPagerEx extends ViewPager {

    /**
     * Defaults to false, so swiping stays off until setPagingEnabled(true) is called.
     */
    private boolean mIsPagingEnabled;

    public ViewPagerEx(Context context) {
        super(context);
    }

    public ViewPagerEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (isPagingEnabled()) {
            return super.onInterceptTouchEvent(event);
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isPagingEnabled()) {
            return super.onTouchEvent(event);
        }

        return false;
    }

    public boolean isPagingEnabled() {
        return mIsPagingEnabled;
    }

    public void setPagingEnabled(boolean isPagingEnabled) {
        mIsPagingEnabled = isPagingEnabled;
    }
}
