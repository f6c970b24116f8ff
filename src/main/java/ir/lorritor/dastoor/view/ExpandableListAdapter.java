/*
 * Base list adapter whose rows are views implementing ExpandableItem. Subclasses build each row in
 * getExpandableView, and getView sizes it to full width and content height before applying the
 * expanded state. A ViewType mode decides that state: BRIEF collapses every row, EXPANDED expands
 * every row, and EXPANDABLE uses a per-position flag set through setExpanded. Changing the mode
 * calls notifyDataSetChanged so that the rows are rebuilt.
 */
package ir.lorritor.dastoor.view;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

public abstract class ExpandableListAdapter<V extends View & ExpandableItem> extends BaseAdapter {

    public enum ViewType {
        BRIEF,
        EXPANDED,
        EXPANDABLE;
    }

    private Context context;
    /**
     * Keyed by adapter position; positions never set read as false, so rows start collapsed.
     */
    private SparseBooleanArray expandedItems;

    private int layoutViewResourceId;

    private ViewType viewType;

    public ExpandableListAdapter(Context context, int layoutViewResourceId) {
        this.context = context;
        this.layoutViewResourceId = layoutViewResourceId;
        this.viewType = ViewType.EXPANDABLE;
        expandedItems = new SparseBooleanArray();
    }

    public void setViewType(ViewType viewType) {
        this.viewType = viewType;
        notifyDataSetChanged();
    }

    public abstract V getExpandableView(int position, View convertView, ViewGroup parent);

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        V expandableView = getExpandableView(position, convertView, parent);
        AbsListView.LayoutParams expandableViewParams =
                new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.WRAP_CONTENT);
        expandableView.setLayoutParams(expandableViewParams);

        expandableView.setExpanded(isExpanded(position));
        return expandableView;
    }

    public boolean isExpandable() {
        return viewType == ViewType.EXPANDABLE;
    }

    /**
     * Ignored outside EXPANDABLE mode, and it does not call notifyDataSetChanged, so the new state
     * reaches a row the next time getView builds it.
     */
    public void setExpanded(int position, boolean expanded) {
        if (viewType == ViewType.EXPANDABLE) {
            expandedItems.put(position, expanded);
        }
    }

    public boolean isExpanded(int position) {
        switch (viewType) {
            case BRIEF:
                return false;
            case EXPANDED:
                return true;
            default:
                return expandedItems.get(position);
        }
    }
}
