package com.belnerex.quickreturn.library;

import android.view.View;

/**
 * Scroll callbacks of a scrolling view: offsets as in View.onScrollChanged, states as in
 * AbsListView.OnScrollListener.
 */
public interface GenericOnScrollListener<T extends View> {
    void onScrollChanged(T view, int l, int t, int oldl, int oldt);

    void onScrollStateChanged(T view, int scrollState);
}
