/*
 * Navigates a law's table of contents as a breadcrumb of parent rows over a list of the current
 * level's children. Tapping a child that has children fades the list out and slides a copy of the
 * row to the bottom of the breadcrumb. When the slide ends, the copy is appended to the breadcrumb
 * and the list is refilled with that child's children. Tapping a breadcrumb row, or calling
 * collapseOneStep, cuts the breadcrumb back and shows an ancestor's children.
 * setCurrentVisibleLawContent rebuilds both parts around one highlighted entry. Every navigation
 * step ends by reporting an entry to the TreeItemsClickListener, which must be set before the user
 * taps.
 */
package ir.lorritor.dastoor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belnerex.quickreturn.library.QuickReturnContainer;

import ir.lorritor.dastoor.R;
import ir.lorritor.dastoor.lawservice.model.LawContent;
import ir.lorritor.dastoor.widget.CustomizedLinearLayout;

import java.util.Arrays;
import java.util.List;

public class TreeView extends FrameLayout {
    /**
     * Durations in milliseconds: the row slide takes 500 and the list fade takes 300, so the list
     * is already hidden while the row is still moving.
     */
    private static final int AnimationDuration_MoveToParentLayout = 500;
    private static final int AnimationDuration_ListViewFading = 300;

    /**
     * Entries drawn with a highlighted background; set only by setCurrentVisibleLawContent, and
     * null until then.
     */
    private List<LawContent> highlightedItems;
    private QuickReturnContainer quickReturnContainer;
    private CustomizedLinearLayout parentsLayout;
    private TreeChildsAdapter treeChildsAdapter;
    private ListView treeListView;
    private TreeItemsClickListener treeItemsClickListener;
    /**
     * A single click listener, created on first use, shared by all breadcrumb rows.
     */
    private View.OnClickListener onParentViewsClickListener;

    public TreeView(Context context) {
        super(context);
        initUI();
    }

    public TreeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI();
    }

    public TreeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initUI();
    }

    public void setTreeItemsClickListener(TreeItemsClickListener treeItemsClickListener) {
        this.treeItemsClickListener = treeItemsClickListener;
    }

    private void initUI() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.law_tree_view, this, true);
        quickReturnContainer = (QuickReturnContainer) findViewById(R.id.quick_return_container);
        parentsLayout = (CustomizedLinearLayout) findViewById(R.id.parents_layout);
        treeListView = (ListView) findViewById(R.id.tree_items);

        // The empty, unselectable header view gives the quick-return container an offset to track,
        // and it makes list positions start after the header count.
        FrameLayout headerView = new FrameLayout(getContext());
        treeListView.addHeaderView(headerView, null, false);
        quickReturnContainer.setOffsetView(headerView);
        quickReturnContainer.setObservedView(treeListView);
        quickReturnContainer.attachHeaderView(parentsLayout, true, false, false);
        // The breadcrumb grows and shrinks as levels change, so after each of its layout passes
        // the container setup runs again. It is posted so that it runs after the current layout
        // pass ends.
        parentsLayout.setLayoutChangeListener(new CustomizedLinearLayout.LayoutChangeListener() {
            @Override
            public void onLayoutChange() {
                quickReturnContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        quickReturnContainer.setupView();
                    }
                });
            }
        });

        treeChildsAdapter = new TreeChildsAdapter(treeListView);
        treeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View itemView, int position, long id) {
                final LawTreeItemsView clickedItemView = (LawTreeItemsView) itemView;
                // Leaf entries, with null or empty children, are reported right away with no
                // animation and no change of level.
                if (clickedItemView == null) return;
                final LawContent item = clickedItemView.getToc();
                final List<LawContent> children = item.getTOCChildren();
                if (children == null || children.size() == 0) {
                    treeItemsClickListener.onItemClick(item);
                    return;
                }
                Animation fadeOut = new AlphaAnimation(1.00f, 0.00f);
                fadeOut.setDuration(AnimationDuration_ListViewFading);
                fadeOut.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {
                        treeListView.setVisibility(View.INVISIBLE);
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                // An overlay copy of the tapped row is placed in this FrameLayout at the row's
                // position. The list's top is added because the row's top is measured inside the
                // list.
                final LawTreeItemsView animatedItemView = clickedItemView.clone();
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(itemView.getWidth(), itemView.getHeight());
                layoutParams.topMargin = treeListView.getTop() + itemView.getTop();
                layoutParams.leftMargin = itemView.getLeft();
                animatedItemView.setLayoutParams(layoutParams);
                addView(animatedItemView);
                animatedItemView.bringToFront();
                // Moves the copy vertically by breadcrumb bottom minus row top. For example, with
                // breadcrumb bottom 120, list top 100 and row top 300, it moves by 120 - 400 =
                // -280, that is 280 px up.
                TranslateAnimation animation = new TranslateAnimation(
                        Animation.ABSOLUTE, 0,
                        Animation.ABSOLUTE, 0,
                        TranslateAnimation.ABSOLUTE, 0f,
                        TranslateAnimation.ABSOLUTE, parentsLayout.getBottom() - (treeListView.getTop() + itemView.getTop()));
                animation.setDuration(AnimationDuration_MoveToParentLayout);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {
                        // The overlay is replaced by a fresh copy in the breadcrumb, sized like
                        // the overlay and added as its last row.
                        LawTreeItemsView parentItemView = animatedItemView.clone();
                        parentItemView.setBackgroundResource((highlightedItems != null && highlightedItems.contains(parentItemView.getToc())) ?
                                R.drawable.law_tree_list_parent_highlighted_selector :
                                R.drawable.law_tree_list_parent_selector);
                        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(
                                animatedItemView.getWidth(),
                                animatedItemView.getHeight());
                        parentItemView.setLayoutParams(params);
                        removeView(animatedItemView);
                        parentsLayout.addView(parentItemView, parentsLayout.getChildCount());
                        treeListView.setVisibility(View.VISIBLE);
                        // The new level is shown without highlighting, and the breadcrumb is
                        // refreshed so the new row gets its background and click listener before
                        // the listener is told.
                        treeChildsAdapter.setData(children, null);
                        updateParentsLayoutsState();
                        treeItemsClickListener.onItemClick(item);
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                // Both animations start together; the fade hides the list when it ends, and the
                // slide's end handler shows it again with the new data.
                treeListView.startAnimation(fadeOut);
                animatedItemView.startAnimation(animation);
            }
        });
    }

    /**
     * Rebuilds the breadcrumb from the given entry up to the root. Each row is inserted at index
     * 0, so the root ends up first and the given entry last.
     */
    private void resetParentsView(LawContent child) {
        parentsLayout.removeAllViews();
        do {
            LawTreeItemsView itemView = (LawTreeItemsView)
                    LayoutInflater.from(getContext()).inflate(R.layout.law_tree_item_view, parentsLayout, false);
            itemView.setBackgroundResource((highlightedItems != null && highlightedItems.contains(itemView.getToc())) ?
                    R.drawable.law_tree_list_parent_highlighted_selector :
                    R.drawable.law_tree_list_parent_selector);
            itemView.setToc(child);
            parentsLayout.addView(itemView, 0);
            child = child.getParent();
        } while (child != null);
        updateParentsLayoutsState();
    }

    /**
     * Shows the children of the grandparent of the current level and returns true. It returns
     * false when the current level is empty, or when its parent is a root with no parent of its
     * own.
     */
    public boolean collapseOneStep() {
        LawContent parent = treeChildsAdapter.getParent();
        if (parent != null && parent.getParent() != null) {
            collapseTo(parent.getParent());
            return true;
        }
        return false;
    }

    /**
     * Shows the item's children and keeps only the first getLevel() breadcrumb rows. For example,
     * with 4 rows and level 2, it removes indices 3 and 2 and keeps 0 and 1.
     */
    private void collapseTo(LawContent item) {
        treeChildsAdapter.setData(item.getTOCChildren(), null);
        for (int i = parentsLayout.getChildCount() - 1; i >= item.getLevel(); i--)
            parentsLayout.removeViewAt(i);
        updateParentsLayoutsState();
    }

    /**
     * Gives every breadcrumb row its parent background, highlighted when its entry is in
     * highlightedItems, plus the shared click listener. It runs after each change to the
     * breadcrumb because new rows arrive without either.
     */
    private void updateParentsLayoutsState() {
        if (onParentViewsClickListener == null)
            onParentViewsClickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    LawTreeItemsView itemView = (LawTreeItemsView) v;
                    collapseTo(itemView.getToc());
                    treeItemsClickListener.onItemClick(itemView.getToc());
                }
            };

        int childrenCount = parentsLayout.getChildCount();
        if (childrenCount > 0)
            for (int i = childrenCount - 1; i >= 0; i--) {
                LawTreeItemsView itemView = (LawTreeItemsView) parentsLayout.getChildAt(i);
                itemView.setBackgroundResource((highlightedItems != null && highlightedItems.contains(itemView.getToc())) ?
                        R.drawable.law_tree_list_parent_highlighted_selector :
                        R.drawable.law_tree_list_parent_selector);
                itemView.setOnClickListener(onParentViewsClickListener);
                itemView.setClickable(true);
            }
    }

    /**
     * Climbs past entries of level 0. The breadcrumb ends at the entry's parent, or at the entry
     * itself when it has no parent. The list shows that breadcrumb entry's children, with the
     * entry highlighted.
     */
    public void setCurrentVisibleLawContent(LawContent current) {
        while (current.getLevel() == 0) current = current.getParent();
        LawContent parent = current.getParent() != null ? current.getParent() : current;
        highlightedItems = Arrays.asList(current);
        resetParentsView(parent);
        List<LawContent> childs = parent.getTOCChildren();
        treeChildsAdapter.setData(childs, highlightedItems);
        if (!current.equals(parent)) {
            int i = 0;
            for (LawContent child : childs) {
                if (child.equals(current)) {
                    // Positions are offset by the header count because the list's first position
                    // is the empty header.
                    treeListView.smoothScrollToPosition(i + treeListView.getHeaderViewsCount());
                    break;
                }
                i++;
            }
        } else
            treeListView.smoothScrollToPosition(treeListView.getHeaderViewsCount());
    }

    public interface TreeItemsClickListener {
        void onItemClick(LawContent item);
    }
}
