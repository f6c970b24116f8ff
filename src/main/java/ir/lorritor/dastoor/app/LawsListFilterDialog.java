/*
 * A dialog that limits the laws list to a span of approval years and a set of approval
 * authorities, and hands the choice back as a LawFilter. Both constructors build the content at
 * once, so setCurrentFilter can be called on any instance before show to preload an earlier
 * filter. The spinner listener only rewrites the spinner's summary text. The LawFilter itself is
 * built in onClick when the positive button is pressed, and it is passed to the OnDialogResult
 * callback.
 */
package ir.lorritor.dastoor.app;

import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableStringBuilder;
import android.util.Pair;
import android.util.SparseBooleanArray;

import ir.lorritor.dastoor.R;
import ir.lorritor.dastoor.lawservice.LawFilter;
import ir.lorritor.dastoor.lawservice.Service;
import ir.lorritor.dastoor.lawservice.model.ApprovalAuthority;
import ir.lorritor.dastoor.util.DataValue;
import ir.lorritor.dastoor.util.UiUtils;
import ir.lorritor.dastoor.view.Spinners;
import ir.lorritor.dastoor.widget.EditableRangeSeekBar;
import ir.lorritor.dastoor.widget.MultiChoiceSpinner;
import ir.lorritor.dastoor.widget.SpinnerAdapterEx;

import java.util.List;

public class LawsListFilterDialog extends AlertDialog implements DialogInterface.OnClickListener {

    private EditableRangeSeekBar mApprovalDateRangeSeekBar;
    private MultiChoiceSpinner mApprovalAuthoritySpinner;
    private Spinners.ApprovalSpinnerAdapter mApprovalAuthorityAdapter;

    private OnDialogResult onDialogResult;


    public LawsListFilterDialog(Context context) {
        super(context);
        createContentView();
    }


    public LawsListFilterDialog(Context context, int theme) {
        super(context, theme);
        createContentView();
    }


    public void setOnDialogResult(OnDialogResult onDialogResult) {
        this.onDialogResult = onDialogResult;
    }


    /**
     * The seek bar works in offsets from the first year of the range, while LawFilter holds
     * absolute years: with a range starting at 1350, a filter from 1360 to 1380 sets positions 10
     * and 20.
     */
    public void setCurrentFilter(LawFilter lawFilter) {
        mApprovalAuthoritySpinner.setCheckedItemPositions(lawFilter.getCheckedApprovalAuthoritiesPositions());
        Pair<Integer, Integer> minMax = Service.getInstance().getApprovalYearRange();
        mApprovalDateRangeSeekBar.setCurrentMinMax(lawFilter.getApprovalYearAfter() - minMax.first, lawFilter.getApprovalYearBefore() - minMax.first);
    }


    private void createContentView() {
        setContentView(R.layout.laws_list_filter);

        setTitle(R.string.select_filter);
        setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(R.string.filter), this);
        setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(R.string.cancel), this);

        setTypeface(UiUtils.getDefaultTypeface());

        Pair<Integer, Integer> minMaxApprovalYears = Service.getInstance().getApprovalYearRange();
        // One entry per year with both ends included: a range of 1350 to 1395 gives 46 entries,
        // the first labelled "1350" with value 1350.
        DataValue[] approvalYears = new DataValue[minMaxApprovalYears.second - minMaxApprovalYears.first + 1];
        for (int i = 0; i < approvalYears.length; i++)
            approvalYears[i] = new DataValue(String.valueOf(minMaxApprovalYears.first + i), minMaxApprovalYears.first + i);

        mApprovalDateRangeSeekBar = (EditableRangeSeekBar) findViewById(R.id.approval_date_range_seek_bar);
        mApprovalDateRangeSeekBar.setData(approvalYears);


        mApprovalAuthorityAdapter = new Spinners.ApprovalSpinnerAdapter(getContext(), R.layout.spinner_item, R.id.text_view);
        mApprovalAuthorityAdapter.setDropDownViewResource(R.layout.spinner_multi_choice_dropdown_item);
        mApprovalAuthoritySpinner = (MultiChoiceSpinner) findViewById(R.id.approval_authority_spinner);
        mApprovalAuthoritySpinner.setPrompt(getContext().getString(R.string.approval_authorities));
        mApprovalAuthoritySpinner.setTypeface(UiUtils.getTypeface(UiUtils.FontType.DIALOG_ITEMS));
        mApprovalAuthoritySpinner.setAdapter(mApprovalAuthorityAdapter);
        mApprovalAuthoritySpinner.setOnMultiChoiceSelectedListener(mMultiChoiceSelectedListener);

        // Starts with no authority selected, which the listener shows as the reset text.
        mApprovalAuthoritySpinner.reset();
    }


    private MultiChoiceSpinner.OnMultiChoiceSelectedListener mMultiChoiceSelectedListener = new MultiChoiceSpinner.OnMultiChoiceSelectedListener() {
        @Override
        public void onMultiChoiceSelected(MultiChoiceSpinner multiChoiceSpinner, SparseBooleanArray checkedItemPositions) {
            if (multiChoiceSpinner.getAdapter() instanceof SpinnerAdapterEx) {
                SpinnerAdapterEx adapter = multiChoiceSpinner.getAdapter();

                // Nothing checked, or the reset entry at position 0 checked, both mean no
                // restriction, so the reset text is shown.
                if (checkedItemPositions == null || checkedItemPositions.size() == 0 ||
                        (adapter.isResetEntryEnabled() && checkedItemPositions.get(0, false))) {

                    multiChoiceSpinner.setText(adapter.getResetEntryText(false));

                } else {
                    SpannableStringBuilder buffer = new SpannableStringBuilder();
                    for (int i = 0; i < adapter.getCount(); i++)
                        if (checkedItemPositions.get(i, false))
                            buffer.append(adapter.getItemText(i, false)).append("\u066c ");

                    if (buffer.length() > 0)
                        buffer.delete(buffer.length() - 2, buffer.length());//Remove last comma.

                    multiChoiceSpinner.setText(buffer);
                }
            }
        }
    };


    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                if (onDialogResult != null) {
                    // The raw positions are kept in the filter beside the authorities so
                    // setCurrentFilter can check the same rows next time.
                    SparseBooleanArray checkedItemPositions = mApprovalAuthoritySpinner.getCheckedItemPositions();
                    List<ApprovalAuthority> approvalAuthorities = mApprovalAuthorityAdapter.getValues(checkedItemPositions);

                    // The seek bar's values are the absolute years from the DataValue entries, not
                    // positions, which matches what setCurrentFilter expects.
                    onDialogResult.onLawsListFilter(new LawFilter(
                                    approvalAuthorities,
                                    checkedItemPositions,
                                    (int)mApprovalDateRangeSeekBar.getMinValue().value.longValue(),
                                    (int)mApprovalDateRangeSeekBar.getMaxValue().value.longValue()));
                }

                // Dismissed even without a callback, in which case the choice is dropped.
                dismiss();
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                dismiss();
                break;
        }
    }


    /**
     * Receives the filter built on the positive button; cancel calls nothing.
     */
    public interface OnDialogResult {
        public void onLawsListFilter(LawFilter lawFilter);
    }
}
