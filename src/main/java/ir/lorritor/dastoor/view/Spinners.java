/*
 * Spinner adapters built on SpinnerAdapterEx for the app's filter and settings spinners.
 * DefaultSpinnerAdapter adds optional prefix and postfix text around each item, set once for both
 * modes or separately for the closed spinner and the drop-down list, and reshapes the result to
 * Persian digits in right-to-left form. The law type, category and approval adapters reload from
 * the Service singleton in reset and set two reset-entry labels. The other adapters add a fixed
 * array. StringComparator orders items by collated toString text.
 */
package ir.lorritor.dastoor.view;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.lorritor.dastoor.R;
import ir.lorritor.dastoor.lawservice.Service;
import ir.lorritor.dastoor.lawservice.model.ApprovalAuthority;
import ir.lorritor.dastoor.lawservice.model.Category;
import ir.lorritor.dastoor.lawservice.model.LawType;
import ir.lorritor.dastoor.util.DataValue;
import ir.lorritor.dastoor.util.UiUtils;
import ir.lorritor.dastoor.widget.SpinnerAdapterEx;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.gardavan.app.GardaVanApplication;
import org.gardavan.util.TextUtils;

public class Spinners {

    /**
     * Plain string adapter with no prefix or postfix; unlike DefaultSpinnerAdapter it does not
     * call enableResetEntry itself.
     */
    public static class ArraySpinnerAdapter extends SpinnerAdapterEx<String> {
        public ArraySpinnerAdapter(Context context, int spinnerLayoutId, int resetEntryLayoutId, String[] items) {
            super(context, spinnerLayoutId, resetEntryLayoutId);
            addAll(Arrays.asList(items));
        }
    }

    /**
     * Each item's value holds a dimension resource id, and every row is drawn at that size so each
     * entry previews the size it selects.
     */
    public static class TextSizeSpinnerAdapter extends DefaultSpinnerAdapter<DataValue> {
        public TextSizeSpinnerAdapter(Context context, int spinnerLayoutId, int resetEntryLayoutId, DataValue[] items) {
            super(context, spinnerLayoutId, resetEntryLayoutId);
            setTypeFace(UiUtils.getTypeface(UiUtils.FontType.SETTING));
            addAll(Arrays.asList(items));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView = (TextView) super.getView(position, convertView, parent);
            DataValue dataValue = getItem(position);
            // The Long value is narrowed to an int resource id, turned into pixels and applied
            // with COMPLEX_UNIT_PX.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                 textView.getResources().getDimensionPixelSize((int) dataValue.value.longValue()));
            return textView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Drop-down rows get the same per-item size as the closed spinner.
            TextView textView = (TextView) super.getDropDownView(position, convertView, parent);
            DataValue dataValue = getItem(position);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                 textView.getResources().getDimensionPixelSize((int) dataValue.value.longValue()));
            return textView;
        }
    }

    /**
     * DataValue items shown with the SPINNER font type.
     */
    public static class DataValueSpinnerAdapter extends DefaultSpinnerAdapter<DataValue> {
        public DataValueSpinnerAdapter(Context context, int spinnerLayoutId, int resetEntryLayoutId, DataValue[] items) {
            super(context, spinnerLayoutId, resetEntryLayoutId);
            setTypeFace(UiUtils.getTypeface(UiUtils.FontType.SPINNER));
            addAll(Arrays.asList(items));
        }
    }

    public static class LawTypeAdapter extends DefaultSpinnerAdapter<LawType> {
        public LawTypeAdapter(Context context, int spinnerLayoutId, int resetEntryLayoutId) {
            super(context, spinnerLayoutId, resetEntryLayoutId);
            // Sets the reset entry's text for both flag values: the topic label for false and the
            // all-items label for true.
            setResetEntryText(R.string.topic, false);
            setResetEntryText(R.string.all_items, true);
            setTypeFace(UiUtils.getTypeface(UiUtils.FontType.SPINNER));
            // Fills the list at construction; reset can be called again later to reload.
            reset();
        }

        public void reset() {
            // Clearing first means repeated calls replace the items instead of adding them again.
            clear();
            List<LawType> lawTypes = Service.getInstance().getLawTypes();
            // Removes from a copy so the service's list is left as it was; List.remove(Object)
            // drops only the first UNKNOWN.
            List<LawType> filterUnknowns = new ArrayList<LawType>(lawTypes);
            filterUnknowns.remove(LawType.UNKNOWN);
            addAll(filterUnknowns);
        }
    }

    public static class CategoryAdapter extends DefaultSpinnerAdapter<Category> {
        public CategoryAdapter(Context context, int spinnerLayoutId, int resetEntryLayoutId) {
            super(context, spinnerLayoutId, resetEntryLayoutId);
            setResetEntryText(R.string.category, false);
            setResetEntryText(R.string.all_items, true);
            setTypeFace(UiUtils.getTypeface(UiUtils.FontType.SPINNER));
            reset();
        }

        public void reset() {
            clear();
            // Same clear-and-reload pattern, with all categories from the service.
            addAll(Service.getInstance().getAllCategories());
        }
    }

    public static class ApprovalSpinnerAdapter extends DefaultSpinnerAdapter<ApprovalAuthority> {
        public ApprovalSpinnerAdapter(Context context, int spinnerLayoutId, int resetEntryLayoutId) {
            super(context, spinnerLayoutId, resetEntryLayoutId);
            setResetEntryText(R.string.any_approval_audorithy, false);
            setResetEntryText(R.string.all_items, true);
            setTypeFace(UiUtils.getTypeface(UiUtils.FontType.SPINNER));
            reset();
        }

        public void reset() {
            clear();
            // Same clear-and-reload pattern, with all approval authorities from the service.
            addAll(Service.getInstance().getAllApprovalAuthority());
        }
    }

    /**
     * Adapter that wraps each item's text in prefix and postfix text and enables the reset entry.
     */
    public static class DefaultSpinnerAdapter<T> extends SpinnerAdapterEx<T> {

        /**
         * Shared defaults are "" rather than null, so getItemText can always check their length.
         */
        private CharSequence mPrefix = "";
        private CharSequence mPostfix = "";
        /**
         * Mode-specific overrides; null means fall back to the shared prefix or postfix.
         */
        private CharSequence mDropDownPrefix;
        private CharSequence mSpinnerPrefix;
        private CharSequence mDropDownPostfix;
        private CharSequence mSpinnerPostfix;

        public DefaultSpinnerAdapter(Context context, int spinnerLayoutId, int resetEntryLayoutId) {
            super(context, spinnerLayoutId, resetEntryLayoutId);
            // The reset entry is on for every subclass.
            enableResetEntry(true);
        }

        @Override
        public CharSequence getItemText(int position, boolean dropDown) {
            // Builds prefix, space, item, space, postfix, adding each space only when the part
            // before or after it is not empty; e.g. prefix "Type", item "Law" and an empty postfix
            // give "Type Law".
            SpannableStringBuilder span = new SpannableStringBuilder(getPrefix(dropDown));
            span.append(span.length() > 0 ? " " : "").append(super.getItemText(position, dropDown));
            CharSequence postfix = getPostfix(dropDown);
            span.append(postfix.length() > 0 ? " " : "").append(postfix);
            // Converted to a plain String, reshaped to Persian digits with right-to-left
            // direction.
            return TextUtils.reshapeToPersianDigit(span.toString(), TextUtils.BIDI_RTL);
        }

        /**
         * Uses the override for the requested mode when one is set, otherwise the shared prefix.
         */
        private CharSequence getPrefix(boolean dropDown) {
            if (dropDown)
                return mDropDownPrefix != null ? mDropDownPrefix : mPrefix;
            else
                return mSpinnerPrefix != null ? mSpinnerPrefix : mPrefix;
        }

        public DefaultSpinnerAdapter<T> setPrefix(int textId) {
            return setPrefix(getContext().getString(textId));
        }

        public DefaultSpinnerAdapter<T> setPrefix(CharSequence text) {
            // null is stored as "" so the length checks in getItemText hold.
            mPrefix = text != null ? text : "";
            return this;
        }

        public DefaultSpinnerAdapter<T> setPrefix(int textId, boolean dropDown) {
            return setPrefix(getContext().getString(textId), dropDown);
        }

        public DefaultSpinnerAdapter<T> setPrefix(CharSequence text, boolean dropDown) {
            // null becomes "", which still counts as an override, so it blanks the prefix for this
            // mode instead of restoring the shared one.
            text = (text != null) ? text : "";
            if (dropDown)
                mDropDownPrefix = text;
            else
                mSpinnerPrefix = text;
            return this;
        }

        /**
         * Same fallback rule as getPrefix.
         */
        private CharSequence getPostfix(boolean dropDown) {
            if (dropDown)
                return mDropDownPostfix != null ? mDropDownPostfix : mPostfix;
            else
                return mSpinnerPostfix != null ? mSpinnerPostfix : mPostfix;
        }

        public DefaultSpinnerAdapter<T> setPostfix(int textId) {
            return setPostfix(getContext().getString(textId));
        }

        public DefaultSpinnerAdapter<T> setPostfix(CharSequence text) {
            mPostfix = text != null ? text : "";
            return this;
        }

        public DefaultSpinnerAdapter<T> setPostfix(int textId, boolean dropDown) {
            return setPostfix(getContext().getString(textId), dropDown);
        }

        public DefaultSpinnerAdapter<T> setPostfix(CharSequence text, boolean dropDown) {
            // As with setPrefix, null becomes an empty override instead of clearing the override.
            text = (text != null) ? text : "";
            if (dropDown)
                mDropDownPostfix = text;
            else
                mSpinnerPostfix = text;
            return this;
        }

    }

    private static int getSpinnerResetEntryColor() {
        try {
            return GardaVanApplication.getContext().getResources().getColor(R.color.dim_foreground_light);
        } catch (Exception e) {
            return Color.DKGRAY;
        }
    }

    /**
     * Orders items by their toString text using locale-aware collation; items must be non-null,
     * since toString is called on both.
     */
    public static class StringComparator<T> implements Comparator<T> {
        Collator collator;

        public StringComparator() {
            // Uses the collator for the default locale.
            collator = Collator.getInstance();
        }

        public StringComparator(Locale locale) {
            collator = Collator.getInstance(locale);
        }

        @Override
        public int compare(T lhs, T rhs) {
            return collator.compare(lhs.toString(), rhs.toString());
        }
    }
    
}
