/*
 * Shows one level of table-of-contents entries in a ListView, with rows fading in through an alpha
 * animation wrapper. The ListView is given the wrapper, not this adapter; the wrapper reads rows
 * from this adapter. A data-set observer on the wrapper resets the animation whenever setData
 * notifies a change, so each new level fades in again. Rows whose entry is in the highlighted list
 * get the highlighted selector background.
 */
package ir.lorritor.dastoor.view;

import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.nhaarman.listviewanimations.appearance.AnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;

import ir.lorritor.dastoor.R;
import ir.lorritor.dastoor.lawservice.model.LawContent;

import java.util.List;

public class TreeChildsAdapter extends BaseAdapter {

    /**
     * Entries of the level on screen; null counts as zero rows.
     */
    private List<LawContent> currentLevelTOCs;
    /**
     * Entries drawn with the highlighted background; null means none.
     */
    private List<LawContent> highlightedItems;
    private AnimationAdapter animationAdapter = new AlphaInAnimationAdapter(this);
    private DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Clears the wrapper's record of already-animated rows so the rows of the new level
            // animate in again.
            animationAdapter.reset();
        }
    };

    public TreeChildsAdapter(ListView listView) {
        // The observer is registered before the wrapper becomes the list's adapter, so the first
        // data change already resets the animation.
        animationAdapter.registerDataSetObserver(dataSetObserver);
        animationAdapter.setAbsListView(listView);
        listView.setAdapter(animationAdapter);
    }

    @Override
    public void finalize() throws Throwable {
        animationAdapter.unregisterDataSetObserver(dataSetObserver);
        super.finalize();
    }

    public void setData(List<LawContent> currentLevelTOCs, List<LawContent> highlightedItems) {
        this.currentLevelTOCs = currentLevelTOCs;
        this.highlightedItems = highlightedItems;
        notifyDataSetChanged();
    }

    /**
     * Returns the parent of the first entry, taken as the parent of the whole level; null when the
     * level is null or empty.
     */
    public LawContent getParent() {
        if (currentLevelTOCs != null && currentLevelTOCs.size() > 0)
            return currentLevelTOCs.get(0).getParent();
        return null;
    }

    @Override
    public int getCount() {
        return currentLevelTOCs != null ? currentLevelTOCs.size() : 0;
    }

    @Override
    public LawContent getItem(int position) {
        // No null check is needed here because getCount reports zero rows when there is no data.
        return currentLevelTOCs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LawTreeItemsView itemsView;
        // Reuses the recycled row when there is one and inflates a new row only otherwise.
        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            itemsView = (LawTreeItemsView) layoutInflater.inflate(R.layout.law_tree_item_view, parent, false);
        } else itemsView = (LawTreeItemsView) convertView;
        LawContent toc = getItem(position);
        itemsView.setToc(toc);
        // The background is set on every bind because a recycled row may still carry the highlight
        // of the entry it showed before.
        itemsView.setBackgroundResource(
                (highlightedItems != null && highlightedItems.contains(toc)) ?
                        R.drawable.law_tree_list_item_highlighted_selector :
                        R.drawable.law_tree_list_item_selector);
        return itemsView;
    }
}
