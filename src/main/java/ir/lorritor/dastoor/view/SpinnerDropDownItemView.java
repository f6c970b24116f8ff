/*
 * A drop-down row that passes Checkable calls on to a child check-mark view and shows its label in
 * the default typeface. The children are bound in onFinishInflate; before that the Checkable
 * methods do nothing and isChecked returns false.
 */
package ir.lorritor.dastoor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.lorritor.dastoor.R;
import ir.lorritor.dastoor.util.UiUtils;

public class SpinnerDropDownItemView extends LinearLayout implements Checkable {

    /**
     * The child with id check_mark, used through Checkable; it is null until inflation finishes.
     */
    private Checkable mCheckable;
    private TextView mTextView;
    
    public SpinnerDropDownItemView(Context context) {
        this(context, null);
    }

    public SpinnerDropDownItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isChecked() {
        return (mCheckable == null) ? false : mCheckable.isChecked();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mCheckable = (Checkable) findViewById(R.id.check_mark);
        mTextView = (TextView) findViewById(R.id.text_view);
        // The label uses the DEFAULT font type from UiUtils.
        mTextView.setTypeface(UiUtils.getTypeface(UiUtils.FontType.DEFAULT));
    }

    @Override
    public void setChecked(boolean checked) {
        if (mCheckable != null)
            mCheckable.setChecked(checked);
    }

    @Override
    public void toggle() {
        if (mCheckable != null)
            mCheckable.toggle();
    }
    
    /**
     * Requires inflation to have finished, since the text view is bound only then.
     */
    public void setText(CharSequence text) {
        mTextView.setText(text);
    }
}
