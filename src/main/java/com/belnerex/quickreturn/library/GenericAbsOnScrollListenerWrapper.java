package com.belnerex.quickreturn.library;

import android.widget.AbsListView;

/**
 * An AbsListView scroll listener that also receives scroll offsets.
 */
public interface GenericAbsOnScrollListenerWrapper extends AbsListView.OnScrollListener, GenericOnScrollListener<AbsListView> {
}
