/*
 * Lays out two TextViews side by side: the name, sized to its own text, and the value, which fills
 * the width that is left.
 */
package ir.lorritor.dastoor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of a property name and its value. The name is the layout's android:text.
 */
public class PropertyView extends LinearLayout {

    private static final int[] ATTRS = { android.R.attr.text };

    private TextView mNameView;
    private TextView mValueView;

    public PropertyView(Context context) {
        this(context, null);
    }

    public PropertyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);

        mNameView = new TextView(context);
        mValueView = new TextView(context);
        // Reads android:text from the layout's attributes. Index 0 is that attribute, and it gives
        // null when the layout sets no text. The TypedArray is recycled right after the read.
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        mNameView.setText(a.getText(0));
        a.recycle();

        addView(mNameView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Zero width with weight 1 lets the value take all the width left after the name.
        addView(mValueView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void setValue(CharSequence value) {
        mValueView.setText(value);
    }
}
