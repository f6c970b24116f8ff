package ir.lorritor.dastoor.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import ir.lorritor.dastoor.R;
import ir.lorritor.dastoor.util.DataValue;
import ir.lorritor.dastoor.view.EditableRangeSeekBarChangeTrack;

/**
 * Pairs two number edit texts with a RangeSeekBar that is created in code, and leaves value
 * tracking to an EditableRangeSeekBarChangeTrack. setData must run before reset, setCurrentMinMax,
 * the getters or isChanged, because it creates the tracker and the bar those methods use. The
 * layout must already contain the from_edit_text and to_edit_text children.
 */
public class EditableRangeSeekBar extends LinearLayout {
    private RangeSeekBar<Integer> rangeSeekBar;
    private EditableRangeSeekBarChangeTrack changTrack;

    public EditableRangeSeekBar(Context context) {
        super(context);
    }

    public EditableRangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(DataValue[] values) {
        NumberEditText toEditText = (NumberEditText) findViewById(R.id.to_edit_text);
        NumberEditText fromEditText = (NumberEditText) findViewById(R.id.from_edit_text);
        // The tracker gets the values and both edit texts, and becomes the bar's listener in
        // createRangeSeekBar.
        changTrack = new EditableRangeSeekBarChangeTrack(getContext(), values, fromEditText, toEditText);
        rangeSeekBar = createRangeSeekBar();
        // The bar is added after any children already present, and a new bar is added on every
        // call.
        this.addView(rangeSeekBar);
    }

    public void reset() {
        changTrack.reset();
    }

    public void setTypeface(Typeface typeface) {
        NumberEditText toEditText = (NumberEditText) findViewById(R.id.to_edit_text);
        NumberEditText fromEditText = (NumberEditText) findViewById(R.id.from_edit_text);
        toEditText.setTypeface(typeface);
        fromEditText.setTypeface(typeface);
    }

    public void setCurrentMinMax(int min, int max) {
        // Values are positions within 0..getRange() of the bar, not DataValue objects.
        rangeSeekBar.setSelectedMinValue(min);
        rangeSeekBar.setSelectedMaxValue(max);
    }

    public DataValue getMinValue() {
        return changTrack.getMinValue();
    }

    public DataValue getMaxValue() {
        return changTrack.getMaxValue();
    }

    public boolean isChanged() {
        return changTrack.isChanged();
    }

    private RangeSeekBar<Integer> createRangeSeekBar() {
        // The bar runs from 0 to the tracker's range, reports changes while the user drags, and is
        // handed back to the tracker so that both can update each other.
        RangeSeekBar<Integer> rsb = new RangeSeekBar<Integer>(getContext(), 0, changTrack.getRange());
        rsb.setNotifyWhileDragging(true);
        rsb.setOnRangeSeekBarChangeListener(changTrack);
        changTrack.setRangeSeekBar(rsb);
        return rsb;
    }
}
