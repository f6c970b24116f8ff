/*
 * Chooses app fonts by FontType and applies them to views. getAssetFontName maps each type to a
 * font file under fonts/. Typefaces are fetched through FontManager, while the span helper loads
 * the same file through TTFFont. Recursive helpers walk a view tree and set typeface or pixel text
 * size on each TextView. The toast builders combine these helpers to give every toast the default
 * font, a small text size and a custom background.
 */
package ir.lorritor.dastoor.util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import ir.lorritor.dastoor.R;

import org.gardavan.text.FontManager;
import org.gardavan.text.style.TTFFont;
import org.gardavan.text.style.TypefaceSpanEx;

public class UiUtils {

	private static final String ASSET_FONT_PATH = "fonts/";

	/**
	 * TITLE and TAB share the bold file. All other types, including DEFAULT, fall through to the
	 * regular file.
	 */
	private static String getAssetFontName(FontType fontType) {
		switch (fontType) {
			case TITLE:
			case TAB:
				return ASSET_FONT_PATH + "IRAN_Sans_Bold.ttf";
		}
		return ASSET_FONT_PATH + "IRAN_Sans.ttf";
	}

	public static Typeface getTypeface(FontType fontType) {
		return FontManager.getInstance().getFontFromAsset(getAssetFontName(fontType));
	}
	
	public static Typeface getDefaultTypeface() {
		return getTypeface(FontType.DEFAULT);
	}
	
	/**
	 * A view that is not a TextView causes a ClassCastException. It is caught and printed, so the
	 * call then changes nothing.
	 */
	public static void setTypeface(View view, FontType fontType) { try {
		((TextView) view).setTypeface(getTypeface(fontType));
	} catch (Exception e) {
        e.printStackTrace();
	}}
	
	public static void setDefaultTypeface(View view) {
		setTypeface(view, FontType.DEFAULT);
	}

	/**
	 * The span covers the whole text with SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted later at
	 * either edge does not take this font.
	 */
	public static CharSequence setStyleToText(CharSequence text, FontType fontType) {
		Spannable spannableText = Spannable.Factory.getInstance().newSpannable(text);
		TypefaceSpanEx spanEx = new TypefaceSpanEx(TTFFont.createFromAsset(
				getAssetFontName(fontType)));
		spannableText.setSpan(spanEx, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannableText;
	}
	
	/**
	 * TextViews, including subclasses such as Button, are set directly. ViewGroups go to the
	 * overload below, and all other views are ignored.
	 */
	public static void setTypefaceRecursively(View view, Typeface typeface) {
		if (view instanceof TextView)
			((TextView) view).setTypeface(typeface);
		else if (view instanceof ViewGroup) {
			setTypefaceRecursively((ViewGroup) view, typeface);
		}
	}

	/**
	 * A null group is ignored. Nested groups are walked depth-first, so every TextView at any
	 * depth gets the typeface.
	 */
	public static void setTypefaceRecursively(ViewGroup vg, Typeface typeface) {
        if (vg == null) return;
		int count = vg.getChildCount();
		for (int i = 0; i < count; i++) {
			View v = vg.getChildAt(i);
			if (v instanceof ViewGroup) {
				setTypefaceRecursively((ViewGroup) v, typeface);
			}
			else if (v instanceof TextView) {
				((TextView) v).setTypeface(typeface);
			}
		}
	}

	/**
	 * COMPLEX_UNIT_PX applies the size as raw pixels, so a value taken from getDimensionPixelSize
	 * is not scaled a second time by density.
	 */
	public static void setTextSizeRecursively(View view, float sizePix) {
		if (view instanceof ViewGroup) {
			ViewGroup viewGroup = (ViewGroup) view;
			int count = viewGroup.getChildCount();
			for (int i = 0; i < count; i++) {
				setTextSizeRecursively(viewGroup.getChildAt(i), sizePix);
			}
		}
		else if (view instanceof TextView) {
			((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePix);
		}
	}

	/**
	 * The resource-id overloads resolve the string and then delegate to the CharSequence versions.
	 */
	public static Toast makeShortToast(Context context, int stringId) {
		return makeShortToast(context, context.getResources().getString(stringId));
	}
	
	public static Toast makeShortToast(Context context, CharSequence message) {
		return makeToast(context, message, Toast.LENGTH_SHORT);
	}
	
	public static Toast makeLongToast(Context context, int stringId) {
		return makeLongToast(context, context.getResources().getString(stringId));
	}

	public static Toast makeLongToast(Context context, CharSequence message) {
		return makeToast(context, message, Toast.LENGTH_LONG);
	}

	/**
	 * The toast is returned without being shown, so the caller must call show(). The view's font
	 * and size are set before the background replaces the default frame.
	 */
	public static Toast makeToast(Context context, CharSequence message, int duration) {
		Toast toast = Toast.makeText(context, message, duration);
		View view = toast.getView();
		UiUtils.setTypefaceRecursively(view, UiUtils.getDefaultTypeface());
		UiUtils.setTextSizeRecursively(view, context.getResources().getDimensionPixelSize(R.dimen.text_size_small));
		view.setBackgroundResource(R.drawable.toast_background);
		return toast;
	}
	
	/**
	 * Callers name where text appears, and getAssetFontName picks the file. A new constant gets
	 * the regular font unless it is added to a case there.
	 */
	public static enum FontType {
		ACTION_BAR,
		DIALOG_ITEMS,
		DRAWER_CATEGORY,
		DRAWER_ITEM,
		FORM_ITEM,
		TAB,
		SPINNER,
		MAJOR_BUTTON, // Button that represents major actions like Submit or Purchase.
		DEFAULT,
		TITLE,
		MESSAGE,
		SETTING
	}
}
