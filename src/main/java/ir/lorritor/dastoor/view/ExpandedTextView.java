package ir.lorritor.dastoor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * a textview that its height fits to the entire text and does not wrap it self to the screen.
 *
 */

@SuppressWarnings("unused")
public class ExpandedTextView extends LinkableTextView {

    private int mExpandedHeight = -1;


    public ExpandedTextView(Context context) {
        super(context);
    }

    public ExpandedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * measures with an almost unbounded height when the height is wrap_content,
     * so the whole text fits.
     *
     * @param widthMeasureSpec  widthSpec
     * @param heightMeasureSpec heightSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup.LayoutParams params = getLayoutParams();
        boolean wrapContent = params.height == ViewGroup.LayoutParams.WRAP_CONTENT;
        if (wrapContent) {
            // (1 << 29) - 1 is the largest size a MeasureSpec can hold, since its top two bits
            // carry the mode. With AT_MOST, the text takes the height it needs.
            int heightSpec = MeasureSpec.makeMeasureSpec((1 << 29) - 1, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, heightSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Holds the last laid-out height. It is -1 until the view gets its first size.
        mExpandedHeight = h;
    }

    public int getExpandedHeight() {
        return mExpandedHeight;
    }
}
