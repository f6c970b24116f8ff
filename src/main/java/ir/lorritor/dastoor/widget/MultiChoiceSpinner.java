package ir.lorritor.dastoor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import ir.lorritor.dastoor.R;
import ir.lorritor.dastoor.app.MultiChoiceDialog;

/**
 * A text field that shows the current choice and, on click, opens a MultiChoiceDialog over its
 * adapter's drop-down rows. The checked positions are adapter positions; with the adapter's reset
 * entry enabled, position 0 alone means "all".
 */
public class MultiChoiceSpinner extends TextView implements View.OnClickListener {

    private SpinnerAdapterEx<?> mAdapter;
    private CharSequence mPrompt;
    private SparseBooleanArray mCheckedItemPositions = new SparseBooleanArray();
    private OnMultiChoiceSelectedListener mListener;

    public MultiChoiceSpinner(Context context) {
        this(context, null);
    }

    public MultiChoiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setPrompt(CharSequence prompt) {
        mPrompt = prompt;
    }

    public void setAdapter(SpinnerAdapterEx<?> adapter) {
        mAdapter = adapter;
    }

    public SpinnerAdapterEx<?> getAdapter() {
        return mAdapter;
    }

    public void setOnMultiChoiceSelectedListener(OnMultiChoiceSelectedListener listener) {
        mListener = listener;
    }

    /**
     * Checks the reset entry alone (nothing, without one) and reports it.
     */
    public void reset() {
        SparseBooleanArray positions = new SparseBooleanArray();
        if (mAdapter != null && mAdapter.isResetEntryEnabled())
            positions.put(0, true);
        setCheckedItemPositions(positions);
    }

    /**
     * Keeps a copy of the checked positions and reports them. A checked reset entry stands for all
     * and is kept alone.
     */
    public void setCheckedItemPositions(SparseBooleanArray positions) {
        SparseBooleanArray copy = new SparseBooleanArray();
        if (mAdapter != null && mAdapter.isResetEntryEnabled() && positions != null && positions.get(0, false)) {
            copy.put(0, true);
        } else if (positions != null) {
            for (int i = 0; i < positions.size(); i++)
                if (positions.valueAt(i))
                    copy.put(positions.keyAt(i), true);
        }
        mCheckedItemPositions = copy;
        if (mListener != null)
            mListener.onMultiChoiceSelected(this, getCheckedItemPositions());
    }

    public SparseBooleanArray getCheckedItemPositions() {
        return mCheckedItemPositions.clone();
    }

    @Override
    public void onClick(View v) {
        if (mAdapter == null)
            return;
        // The dialog applies its reset-entry rules when the adapter has a reset entry.
        MultiChoiceDialog dialog = new MultiChoiceDialog(getContext(), R.style.Theme_GardaVan_Dialog_Alert) {
            @Override
            public boolean isResetEntryEnabled() {
                return mAdapter.isResetEntryEnabled();
            }
        };
        if (mPrompt != null)
            dialog.setTitle(mPrompt);
        dialog.setTypeface(getTypeface());
        dialog.setAdapter(new DropDownAdapter(mAdapter));
        // Checked straight on the list: the dialog's setItemChecked would report at once and
        // expand a checked reset entry to every row.
        ListView listView = (ListView) dialog.findViewById(R.id.spinner_list);
        for (int i = 0; i < mCheckedItemPositions.size(); i++)
            if (mCheckedItemPositions.keyAt(i) < listView.getCount())
                listView.setItemChecked(mCheckedItemPositions.keyAt(i), true);
        dialog.setOnMultiChoiceSelectedListener(new MultiChoiceDialog.OnMultiChoiceSelectedListener() {
            @Override
            public void onMultiChoiceSelected(SparseBooleanArray positions) {
                setCheckedItemPositions(positions);
            }
        });
        dialog.show();
    }

    public interface OnMultiChoiceSelectedListener {
        void onMultiChoiceSelected(MultiChoiceSpinner spinner, SparseBooleanArray checkedItemPositions);
    }

    /**
     * Shows the adapter's drop-down rows in the dialog's list.
     */
    private static class DropDownAdapter extends BaseAdapter {
        private final SpinnerAdapterEx<?> mAdapter;

        DropDownAdapter(SpinnerAdapterEx<?> adapter) {
            mAdapter = adapter;
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return mAdapter.getDropDownView(position, convertView, parent);
        }
    }
}
