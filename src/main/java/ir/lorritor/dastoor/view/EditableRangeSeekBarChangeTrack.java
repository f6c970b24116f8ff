/*
 * Keeps a RangeSeekBar and two EditText fields in step over one ordered array of DataValue
 * entries, where seek-bar positions are array indices and the fields show the matching titles. As
 * the seek bar's change listener, it rewrites both fields when the thumbs move. As a text watcher
 * on both fields, it looks up each typed title and, when both are found in order, moves the
 * thumbs. The seek bar must be given through setRangeSeekBar before reset is called.
 */
package ir.lorritor.dastoor.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import ir.lorritor.dastoor.R;
import ir.lorritor.dastoor.util.DataValue;
import ir.lorritor.dastoor.widget.RangeSeekBar;

import java.util.ArrayList;
import java.util.List;

import org.gardavan.util.TextUtils;

public class EditableRangeSeekBarChangeTrack
        implements RangeSeekBar.OnRangeSeekBarChangeListener<Integer>, TextWatcher {

    private Context context;
    private DataValue[] values;
    /**
     * Titles in the same order as values, so indexOf on a typed title gives the array index used
     * as a seek-bar position.
     */
    private List<String> valuesTitle;

    /**
     * Index range of the current selection; it starts as the whole array and changes only when the
     * seek bar reports a change.
     */
    private int minValue;
    private int maxValue;

    private boolean changed = false;

    private RangeSeekBar<Integer> rangeSeekBar;
    private EditText fromEditText;
    private EditText toEditText;

    public EditableRangeSeekBarChangeTrack(Context context,
                                           DataValue[] values,
                                           EditText fromEditText,
                                           EditText toEditText
    ) {
        this.context = context;
        this.values = values;
        valuesTitle = new ArrayList<>(this.values.length);

        for (DataValue value : values) {
            valuesTitle.add(value.title);
        }

        this.fromEditText = fromEditText;
        this.toEditText = toEditText;

        this.minValue = 0;
        this.maxValue = values.length - 1;
        initEditTexts();
    }

    /**
     * Texts are set before the watchers are added, so this initial fill does not run
     * handleEditTextChanges; values must hold at least one entry.
     */
    private void initEditTexts() {
        fromEditText.setText(values[0].title);
        toEditText.setText(values[values.length - 1].title);
        updateTextWatchers(false);
    }

    private void handleEditTextChanges() {
        String fromString = TextUtils.reshapeToEnglish(fromEditText.getText().toString());
        int fromPosition = valuesTitle.indexOf(fromString);

        String toString = TextUtils.reshapeToEnglish(toEditText.getText().toString());
        int toPosition = valuesTitle.indexOf(toString);

        // A field turns red when its title is not found or the pair is out of order; for titles a,
        // b, c with from c and to a, positions 2 and 0 mark both red and then return.
        if (fromPosition == -1 || fromPosition > toPosition) {
            fromEditText.setTextColor(context.getResources().getColor(R.color.red_light));
        }
        if (toPosition == -1 || fromPosition > toPosition) {
            toEditText.setTextColor(context.getResources().getColor(R.color.red_light));
        }
        if (fromPosition < 0 || toPosition < 0 || fromPosition > toPosition) {
            return;
        }
        // Reached only when both titles are found and in order, so the red marking is cleared and
        // the thumbs move; a seek bar not set yet is skipped.
        fromEditText.setTextColor(context.getResources().getColor(R.color.primary_text));
        toEditText.setTextColor(context.getResources().getColor(R.color.primary_text));
        if (rangeSeekBar != null) {
            rangeSeekBar.setSelectedMinValue(fromPosition);
            rangeSeekBar.setSelectedMaxValue(toPosition);
        }
    }

    private void updateTextWatchers(boolean remove) {
        if (remove) {
            fromEditText.removeTextChangedListener(this);
            toEditText.removeTextChangedListener(this);
        } else {
            fromEditText.addTextChangedListener(this);
            toEditText.addTextChangedListener(this);
        }
    }

    /**
     * The locals shadow the fields, so the fields here change only if the seek bar then notifies
     * this listener.
     */
    public void reset() {
        int maxValue = values.length - 1;
        int minValue = 0;

        rangeSeekBar.setSelectedMinValue(minValue);
        rangeSeekBar.setSelectedMaxValue(maxValue);
    }

    private void handleRangeSeekBarChanges(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        // Watchers are removed while the texts are rewritten, so setText does not feed back into
        // handleEditTextChanges and move the seek bar again.
        updateTextWatchers(true);
        // The old cursor end is clamped to the new text length; a cursor at 7 in a field whose new
        // title has 4 characters lands at 4.
        int selectionEnd = this.fromEditText.getSelectionEnd();
        this.fromEditText.setText(values[this.minValue].title);
        this.fromEditText.setSelection(
                Math.min(this.fromEditText.getText().length(), selectionEnd)
        );

        selectionEnd = this.toEditText.getSelectionEnd();
        this.toEditText.setText(values[this.maxValue].title);
        this.toEditText.setSelection(
                Math.min(this.toEditText.getText().length(), selectionEnd)
        );
        updateTextWatchers(false);
    }

    public void setRangeSeekBar(RangeSeekBar<Integer> rangeSeekBar) {
        this.rangeSeekBar = rangeSeekBar;
    }

    public DataValue getMinValue() {
        return values[minValue];
    }

    public DataValue getMaxValue() {
        return values[maxValue];
    }

    /**
     * Number of steps between the two ends, e.g. 5 values give 4.
     */
    public int getRange() {
        return values.length - 1;
    }

    /**
     * True whenever the selection is narrower than the full array at either end.
     */
    public boolean isChanged() {
        return maxValue != values.length - 1 || minValue != 0;
    }

    @Override
    public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue,
                                            Integer maxValue) {
        handleRangeSeekBarChanges(minValue, maxValue);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Do Nothing
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Do Nothing
    }

    @Override
    public void afterTextChanged(Editable s) {
        handleEditTextChanges();
    }

}
