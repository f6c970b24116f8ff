/*
 * A LinearLayout that calls one registered listener at the end of each layout pass, after the
 * superclass has placed the children. The call happens whether or not the changed flag is set, so
 * listeners must cope with repeated calls. Setting a new listener replaces the old one, and null
 * turns the calls off.
 */
package ir.lorritor.dastoor.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CustomizedLinearLayout extends LinearLayout {
    private LayoutChangeListener layoutChangeListener;

    public CustomizedLinearLayout(Context context) {
        super(context);
    }

    public CustomizedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public CustomizedLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CustomizedLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (layoutChangeListener != null)
            layoutChangeListener.onLayoutChange();
    }

    public void setLayoutChangeListener(LayoutChangeListener layoutChangeListener) {
        this.layoutChangeListener = layoutChangeListener;
    }

    public interface LayoutChangeListener {
        void onLayoutChange();
    }
}
