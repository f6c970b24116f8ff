/*
 * Shows the law's table of contents as the pager's second page and links it to the content page.
 * Tapping a leaf item switches the pager to the content page and moves the content fragment to
 * that item. When this page becomes visible, the tree is pointed at the first item the content
 * fragment shows. collapseOneStep serves the activity's back handling.
 */
package ir.lorritor.dastoor.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import ir.lorritor.dastoor.R;
import ir.lorritor.dastoor.lawservice.model.LawContent;
import ir.lorritor.dastoor.view.TreeView;

import java.util.List;

public class LawTreeViewFragment extends Fragment {
    private TreeView treeView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The tree gets the id that LawContentViewActivity passes to ParallaxTransformer, so the
        // transformer can find it.
        treeView = new TreeView(container.getContext());
        treeView.setId(R.id.law_tree_root_view_id);
        treeView.setBackgroundResource(R.drawable.tree_drawer_bg);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        treeView.setLayoutParams(layoutParams);

        treeView.setTreeItemsClickListener(new TreeView.TreeItemsClickListener() {
            @Override
            public void onItemClick(LawContent clickedLawContent) {
                // Only items without table-of-contents children navigate; for an item with
                // children this listener does nothing. The host must be LawContentViewActivity, or
                // a RuntimeException is thrown.
                List<LawContent> children = clickedLawContent.getTOCChildren();
                if (children == null || children.size() == 0) {
                    FragmentActivity activity = LawTreeViewFragment.this.getActivity();
                    if (!(activity instanceof LawContentViewActivity)) {
                        throw new RuntimeException();
                    }
                    ((LawContentViewActivity)activity).setCurrentItem(LawContentViewActivity.LawContentViewFragmentIndex);
                    // Offset 0 opens the item from its start.
                    LawContentViewActivity.getLawContentFragment(LawTreeViewFragment.this
                            .getActivity().getSupportFragmentManager()).goToLawContent(clickedLawContent, 0);
                }
            }
        });
        // The pager ignores its pages' own layout params, so the tree goes inside a page that
        // fills it; there ParallaxTransformer's narrowing of the tree takes effect.
        FrameLayout page = new FrameLayout(container.getContext());
        page.addView(treeView);
        return page;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // On becoming visible the tree is synced with the content page, so it shows the part
        // currently being read.
        if (isVisibleToUser) {
            LawContent lawContent = LawContentViewActivity.getLawContentFragment(getActivity()
                    .getSupportFragmentManager()).getFirstVisibleLawContent();
            treeView.setCurrentVisibleLawContent(lawContent);
        }
    }

    /**
     * Returns the tree's answer; false makes the activity's back handling move to the content
     * page.
     */
    public boolean collapseOneStep() {
        return treeView.collapseOneStep();
    }
}
