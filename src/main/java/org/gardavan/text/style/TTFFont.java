package org.gardavan.text.style;

import android.graphics.Typeface;

import org.gardavan.text.FontManager;

/**
 * A font file of the assets, loaded once through FontManager.
 */
public class TTFFont {

    private final Typeface mTypeface;

    private TTFFont(Typeface typeface) {
        mTypeface = typeface;
    }

    public static TTFFont createFromAsset(String path) {
        return new TTFFont(FontManager.getInstance().getFontFromAsset(path));
    }

    public Typeface getTypeface() {
        return mTypeface;
    }
}
