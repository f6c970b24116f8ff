/*
 * Combines several character styles into one span. Drawing runs each added style's updateDrawState
 * on the same paint in insertion order, so a later style wins over an earlier one that sets the
 * same paint property.
 */
package org.gardavan.text.style;

import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.MetricAffectingSpan;

import java.util.ArrayList;
import java.util.List;

/**
 * One span that applies every added style, in the order they were added.
 */
public class CompoundCharacterStyle extends MetricAffectingSpan {

    private final List<CharacterStyle> mStyles = new ArrayList<CharacterStyle>();

    public void addStyle(CharacterStyle style) {
        mStyles.add(style);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        for (CharacterStyle style : mStyles) {
            style.updateDrawState(paint);
        }
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        // Only metric-affecting styles take part in measuring. A plain CharacterStyle, such as a
        // colour, changes drawing but not widths, so it is skipped here.
        for (CharacterStyle style : mStyles) {
            if (style instanceof MetricAffectingSpan) {
                ((MetricAffectingSpan) style).updateMeasureState(paint);
            }
        }
    }
}
