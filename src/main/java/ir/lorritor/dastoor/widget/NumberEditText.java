package ir.lorritor.dastoor.widget;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText for numbers: it opens the number keyboard, without a key listener that would drop
 * the Persian digits that the year fields take.
 */
public class NumberEditText extends EditText {

    public NumberEditText(Context context) {
        this(context, null);
    }

    public NumberEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRawInputType(InputType.TYPE_CLASS_NUMBER);
    }
}
