/*
 * Span that sets the paint's typeface to one preloaded font for both drawing and measuring.
 * Measuring with the same typeface keeps the line widths in step with the glyphs drawn.
 */
package org.gardavan.text.style;

import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Draws and measures the spanned text in the given font.
 */
public class TypefaceSpanEx extends MetricAffectingSpan {

    private final TTFFont mFont;

    public TypefaceSpanEx(TTFFont font) {
        mFont = font;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setTypeface(mFont.getTypeface());
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(mFont.getTypeface());
    }
}
