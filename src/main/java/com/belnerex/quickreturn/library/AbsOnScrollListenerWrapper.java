/*
 * Turns list scroll callbacks into onScrollChanged calls that carry the new and previous
 * horizontal and vertical offsets, with the vertical offset computed by the supplied
 * ScrollYProvider.
 */
package com.belnerex.quickreturn.library;

import android.widget.AbsListView;

public abstract class AbsOnScrollListenerWrapper implements GenericAbsOnScrollListenerWrapper {

    int oldX = 0;

    int oldY =  0;

    ScrollYProvider scrollYProvider;

    protected AbsOnScrollListenerWrapper(ScrollYProvider scrollYProvider) {
        this.scrollYProvider = scrollYProvider;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int x = view.getScrollX();
        int y = scrollYProvider.getScrollY(view);

        onScrollChanged(view, x, y, oldX, oldY);

        // Saved only after the call, so each report compares with the one before it; the first
        // report compares with 0.
        oldX = x;
        oldY = y;
    }

}
