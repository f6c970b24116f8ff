/*
 * A table-of-contents row that shows a LawContent's text with all tags removed and digits reshaped
 * to Persian. The entry can be set before or after inflation: the text is applied in whichever of
 * onFinishInflate or setToc runs once both the content view and the entry exist. clone builds a
 * fresh row from the same layout that carries the same entry.
 */
package ir.lorritor.dastoor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import ir.lorritor.dastoor.R;
import ir.lorritor.dastoor.lawservice.model.LawContent;
import ir.lorritor.dastoor.util.UiUtils;

import org.gardavan.util.TextUtils;

public class LawTreeItemsView extends FrameLayout {

    private LawContent toc;
    private TextView content;
    
    public LawTreeItemsView(Context context) {
        super(context);
    }

    public LawTreeItemsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        content = (TextView) findViewById(R.id.content);
        content.setTypeface(UiUtils.getDefaultTypeface());
        // The entry may already have been set before inflation finished, so it is shown now.
        if (toc != null) {
            content.setText(TextUtils.reshapeToPersianDigit(toc.getPureText(LawContent.PureTextType.RemoveAllTags),
                                                            TextUtils.BIDI_UNDEFINED));
        }
    }
    
    public void setToc(LawContent toc) {
        this.toc = toc;
        // Before inflation the content view does not exist yet, so the text is applied later in
        // onFinishInflate.
        if (content != null) {
            content.setText(TextUtils.reshapeToPersianDigit(toc.getPureText(LawContent.PureTextType.RemoveAllTags),
                                                            TextUtils.BIDI_UNDEFINED));
        }
    }
    
    public LawContent getToc() {
        return toc;
    }

    @Override
    public LawTreeItemsView clone() {
        // The parent is passed only for layout parameters, and only when it is a ViewGroup;
        // attachToRoot is false, so the copy is not added to any parent.
        LawTreeItemsView tocView = (LawTreeItemsView) LayoutInflater
                .from(getContext())
                .inflate(R.layout.law_tree_item_view, (getParent() instanceof ViewGroup) ? (ViewGroup) getParent() : null, false);
        tocView.setToc(toc);
        return tocView;
    }

    /**
     * The size is taken in pixels, and the content view must already be inflated.
     */
    public void setTextSize(float textSize) {
        content.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }
}
