/*
 * Routes all position arithmetic through isResetEntry and getItem. getCount adds the reset row,
 * getItem shifts later positions down by one, and getItemText, getValues and both view methods
 * read through them. createTextView fills rows from either the normal or the drop-down layout,
 * with an optional typeface. The reset row takes a separate text for each of the two layouts.
 */
package ir.lorritor.dastoor.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * ArrayAdapter with an optional reset entry ("all") at position 0. While it is enabled, getCount()
 * is the number of items plus one and position p shows item p - 1. Rows are TextViews.
 */
public class SpinnerAdapterEx<T> extends ArrayAdapter<T> {

    private final int mResource;
    private final int mFieldId;
    private int mDropDownResource;
    private boolean mResetEntryEnabled;
    /**
     * Empty until setResetEntryText is called, so an enabled reset row shows blank text until
     * then.
     */
    private CharSequence mResetEntryText = "";
    private CharSequence mDropDownResetEntryText = "";
    private Typeface mTypeface;

    public SpinnerAdapterEx(Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
        mResource = resource;
        mDropDownResource = resource;
        mFieldId = textViewResourceId;
    }

    public void enableResetEntry(boolean enable) {
        mResetEntryEnabled = enable;
        // The row count changes with the flag, so views attached to this adapter must redraw.
        notifyDataSetChanged();
    }

    public boolean isResetEntryEnabled() {
        return mResetEntryEnabled;
    }

    public void setResetEntryText(int resId, boolean dropDown) {
        if (dropDown)
            mDropDownResetEntryText = getContext().getString(resId);
        else
            mResetEntryText = getContext().getString(resId);
    }

    public CharSequence getResetEntryText(boolean dropDown) {
        return dropDown ? mDropDownResetEntryText : mResetEntryText;
    }

    public void setTypeFace(Typeface typeface) {
        mTypeface = typeface;
    }

    private boolean isResetEntry(int position) {
        return mResetEntryEnabled && position == 0;
    }

    /**
     * Text of the row at position: the reset text for the reset entry, else the item's toString().
     */
    public CharSequence getItemText(int position, boolean dropDown) {
        if (isResetEntry(position))
            return getResetEntryText(dropDown);
        // String.valueOf turns a null item into the text "null" rather than throwing.
        return String.valueOf(getItem(position));
    }

    /**
     * A new list of the items at the checked positions, in position order. The reset entry is
     * skipped.
     */
    public List<T> getValues(SparseBooleanArray checked) {
        List<T> values = new ArrayList<T>();
        if (checked == null)
            return values;
        // Walks adapter positions, reset row included, so the checked keys are read as adapter
        // positions. Example: with the reset row on and positions 0 and 2 checked, only the
        // underlying item at index 1 is returned.
        for (int i = 0; i < getCount(); i++) {
            if (checked.get(i, false) && !isResetEntry(i))
                values.add(getItem(i));
        }
        return values;
    }

    @Override
    public int getCount() {
        return super.getCount() + (mResetEntryEnabled ? 1 : 0);
    }

    /**
     * The reset entry has no item: null.
     */
    @Override
    public T getItem(int position) {
        if (isResetEntry(position))
            return null;
        // Shifts past the reset row: with it enabled, position 3 reads index 2 of the underlying
        // array.
        return super.getItem(mResetEntryEnabled ? position - 1 : position);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public void setDropDownViewResource(int resource) {
        super.setDropDownViewResource(resource);
        // Also kept here because getDropDownView inflates from this copy, not from the
        // superclass's.
        mDropDownResource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createTextView(position, convertView, parent, mResource, false);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createTextView(position, convertView, parent, mDropDownResource, true);
    }

    private TextView createTextView(int position, View convertView, ViewGroup parent, int resource, boolean dropDown) {
        View view = convertView;
        if (view == null)
            view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        // A field id of 0 means the inflated row itself is the TextView; otherwise the TextView is
        // found inside it. A recycled convertView is reused as it is, so it must come from the
        // same layout.
        TextView textView = (TextView) (mFieldId == 0 ? view : view.findViewById(mFieldId));
        if (mTypeface != null)
            textView.setTypeface(mTypeface);
        textView.setText(getItemText(position, dropDown));
        return textView;
    }
}
