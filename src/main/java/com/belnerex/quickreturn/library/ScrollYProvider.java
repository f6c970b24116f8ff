package com.belnerex.quickreturn.library;

import android.widget.AbsListView;

/**
 * Gives the vertical scroll offset of a list, which AbsListView does not report itself.
 */
public interface ScrollYProvider {
    int getScrollY(AbsListView listView);
}
