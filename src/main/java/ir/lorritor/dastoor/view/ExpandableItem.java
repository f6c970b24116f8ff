/*
 * Contract a list row view implements so an adapter can read and set its expanded state, heights
 * and expanded child view.
 */
package ir.lorritor.dastoor.view;

import android.view.View;

public interface ExpandableItem {
    boolean isExpanded();

    void setExpanded(boolean expanded);

    boolean isExpandable();

    View getExpandedView();

    int getCollapsedHeight();

    int getExpandedHeight();

    void onPreExpand();

    void onPreCollapse();
}
