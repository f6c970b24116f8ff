/*
 * A list row that shows one law passage in two text views, one collapsed and one expanded, with an
 * optional title, a bookmark toggle and an annotation icon. onFinishInflate binds the children,
 * routes bookmark and annotation clicks to one listener, and gives all text the default typeface
 * and the configured size. setData fills both text views. The collapsed one either clips the full
 * text to a line limit from resources or shows a separate shorter text in full. The ExpandableItem
 * driver reads the heights and isExpandable, then switches the views through onPreCollapse and
 * setExpanded. setChecked dims the row and adds the checked drawable state.
 */
package ir.lorritor.dastoor.view;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import ir.lorritor.dastoor.R;
import ir.lorritor.dastoor.app.Configuration;
import ir.lorritor.dastoor.util.UiUtils;
import ir.lorritor.dastoor.widget.CheckableImageView;

import org.apache.commons.lang3.StringUtils;

public class LawContentView extends RelativeLayout implements ExpandableItem, Checkable {

    /**
     * Callbacks for the row's two icons, both delivered through the single listener given to
     * setOnBookmarkChangeListener.
     */
    public static interface OnBookmarkChangeListener {
        void onBookmarkChange(LawContentView self, boolean checked);
        void onAnnotateClicked(LawContentView self);
    }

    private LinkableTextView collapsedContentView;
    private ExpandedTextView expandedContentView;
    private LinkableTextView titleView;
    private CheckableImageView bookmarkView;
    private ImageView annotationView;

    private OnBookmarkChangeListener bookmarkChangeListener;
    /**
     * Line limit for the collapsed view when it shows the full text; read in onFinishInflate, so
     * it stays 0 until inflation finishes.
     */
    private int collapsedLineCount;
    /**
     * True when the collapsed view shows its own text instead of a clipped copy of the expanded
     * text; isExpandable then returns true even if that text fits.
     */
    private boolean differentContent = false;

    /**
     * The row's own selection flag, separate from the bookmark view's checked state.
     */
    private boolean checked = false;
    /**
     * Merged into the drawable state by onCreateDrawableState while the row is checked.
     */
    public static final int[] CHECKED_STATE = { android.R.attr.state_checked };
    
    public LawContentView(Context context) {
        this(context, null);
    }

    public LawContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LawContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        // Children are looked up only here, so every method that touches them needs inflation to
        // have finished.
        collapsedContentView = (LinkableTextView) findViewById(R.id.collapsed_content_view);
        expandedContentView = (ExpandedTextView) findViewById(R.id.expanded_content_view);
        
        titleView = (LinkableTextView) findViewById(R.id.title_view);
        // Moves the title to the end of the child drawing order so it is drawn above its siblings.
        titleView.bringToFront();
        
        bookmarkView = (CheckableImageView) findViewById(R.id.bookmark_view);
        bookmarkView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bookmarkChangeListener != null) {
                    // Reports the bookmark view's checked state as read at click time; clicks made
                    // before a listener is set are ignored.
                    bookmarkChangeListener.onBookmarkChange(LawContentView.this, bookmarkView.isChecked());
                }
            }
        });
        
        annotationView = (ImageView) findViewById(R.id.annotation_view);
        annotationView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bookmarkChangeListener != null) {
                    bookmarkChangeListener.onAnnotateClicked(LawContentView.this);
                }
            }
        });
        
        collapsedLineCount = getResources().getInteger(R.integer.law_content_collapsed_max_line);
        UiUtils.setDefaultTypeface(titleView);
        UiUtils.setDefaultTypeface(collapsedContentView);
        UiUtils.setDefaultTypeface(expandedContentView);
        // Configuration supplies a dimension resource id; it is turned into pixels and applied
        // with COMPLEX_UNIT_PX, so the title and both text views share one exact size.
        int textSize = getResources().getDimensionPixelSize(Configuration.getInstance().getTextSize());
        expandedContentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        collapsedContentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    private int getVerticalPadding() {
        return getPaddingTop() + getPaddingBottom();
    }

    private boolean hasTitle() {
        return titleView.getVisibility() == View.VISIBLE;
    }

    /**
     * Collapsed text height plus top and bottom padding, plus the title only while it is visible;
     * e.g. 120 + 16 + 40 = 176 px with a title, 136 px without.
     */
    @Override
    public int getCollapsedHeight() {
        return collapsedContentView.getHeight() + getVerticalPadding()
               + (hasTitle() ? titleView.getHeight() : 0);
    }

    @Override
    public int getExpandedHeight() {
        // Asks the expanded view for its expanded height instead of its current height, since that
        // view is GONE while the row is collapsed.
        return expandedContentView.getExpandedHeight() + getVerticalPadding()
               + (hasTitle() ? titleView.getHeight() : 0);
    }

    @Override
    public boolean isExpandable() {
        // There is no Layout before the first layout pass, and the row then counts as not
        // expandable.
        final Layout layout = collapsedContentView.getLayout();
        if (layout != null) {
            int lineCount = layout.getLineCount();
            
            // Any of three cases makes the row expandable: a separate collapsed text, more lines
            // than the limit, or text cut off on the last line. E.g. with a limit of 3, a layout
            // of 5 lines returns true, and so does a 3-line layout whose last line has a non-zero
            // ellipsis count.
            return differentContent
                   || lineCount > collapsedLineCount
                   || layout.getEllipsisCount(lineCount - 1) > 0;
        }

        return false;
    }

    @Override
    public boolean isExpanded() {
        return expandedContentView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onPreExpand() {
    }

    @Override
    public void onPreCollapse() {
        // The collapsed text is shown before the collapse runs; setExpanded(false) then hides the
        // expanded view.
        collapsedContentView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setExpanded(boolean expanded) {
        if (expanded) {
            expandedContentView.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the collapsed view laid out, so getCollapsedHeight
            // still reads its real height while the row is expanded.
            collapsedContentView.setVisibility(View.INVISIBLE);
        } else {
            collapsedContentView.setVisibility(View.VISIBLE);
            expandedContentView.setVisibility(View.GONE);
        }
    }

    public void setTitle(CharSequence text) {
        // A null or empty title is hidden with GONE, so hasTitle turns false and both height sums
        // leave the title out.
        if (text == null || text.length() == 0) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(text);
            titleView.setVisibility(View.VISIBLE);
        }
    }
    
    public void setData(CharSequence collapsedText, CharSequence expandedText) {
        // With no collapsed text, the full text is clipped to collapsedLineCount lines. With a
        // collapsed text, that text is shown with no line limit and the full text appears only
        // when expanded.
        if (StringUtils.isEmpty(collapsedText)) {
            collapsedContentView.setMaxLines(collapsedLineCount);
            collapsedContentView.setText(expandedText);
            differentContent = false;
        } else {
            collapsedContentView.setMaxLines(Integer.MAX_VALUE);
            collapsedContentView.setText(collapsedText);
            differentContent = true;
        }
        
        expandedContentView.setText(expandedText);
    }

    @Override
    public ExpandedTextView getExpandedView() {
        return expandedContentView;
    }
    
    /**
     * Same as setChecked(false) except that the row returns to full opacity instead of half.
     */
    public void clearChoiceState() {
        setAlpha(1);
        checked = false;
        refreshDrawableState();
    }
    
    /**
     * isBookmarked sets the icon's checked state, and immutable hides the icon.
     */
    public void bookmark(boolean isBookmarked, boolean immutable) {
        bookmarkView.setChecked(isBookmarked);
        // Uses INVISIBLE so the icon keeps its space. A recycled row shows it again for a mutable
        // entry.
        bookmarkView.setVisibility(immutable ? View.INVISIBLE : View.VISIBLE);
    }
    
    public void setAnnotation(boolean hasAnnotation) {
        annotationView.setVisibility(hasAnnotation ? View.VISIBLE : View.GONE);
    }
    
    @Override
    public void setChecked(boolean checked) {
        // Unchecked rows are drawn at half opacity and checked rows at full opacity.
        setAlpha(checked ? 1 : 0.5f);
        this.checked = checked;
        refreshDrawableState();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!this.checked);
    }
    
    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Asks for one extra slot so that mergeDrawableStates has room to add state_checked.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE);
        }
        return drawableState;
    }
    
    /**
     * Both text views share the listener, so links respond in either state.
     */
    public void setOnHyperlinkClickListener(LinkableTextView.OnHyperlinkClickListener l) {
        collapsedContentView.setOnHyperlinkClickListener(l);
        expandedContentView.setOnHyperlinkClickListener(l);
    }

    public void setOnBookmarkChangeListener(OnBookmarkChangeListener bookmarkChangeListener) {
        this.bookmarkChangeListener = bookmarkChangeListener;
    }
    
}
