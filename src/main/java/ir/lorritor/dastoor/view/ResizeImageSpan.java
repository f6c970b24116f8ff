/*
 * An inline image span that draws its drawable as a square sized from the line's font metrics, so
 * the image scales with the text size. The drawable is loaded once from the application context
 * and reused. getSize records the size that draw later uses for the width.
 */
package ir.lorritor.dastoor.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

import org.gardavan.app.GardaVanApplication;

public class ResizeImageSpan extends DynamicDrawableSpan {

    private Drawable cachedDrawable;
    private int imageResId;
    private int measuredSize;

    public ResizeImageSpan(int imageResId) {
        this.imageResId = imageResId;
        cachedDrawable = null;
    }

    @Override
    public Drawable getDrawable() {
        // The resource is loaded on first use and then cached for every later call.
        if (cachedDrawable == null) {
            cachedDrawable = GardaVanApplication.getContext().getResources().getDrawable(imageResId);
        }
        return cachedDrawable;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Width equals the font's top-to-bottom height; e.g. top -30 and bottom 8 give 38 px. The
        // value is stored for draw.
        measuredSize = Math.abs(paint.getFontMetricsInt().bottom - paint.getFontMetricsInt().top);
        return measuredSize;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // Width comes from the last getSize call, and height fills the line from top to bottom.
        getDrawable().setBounds((int) x, top, (int) (x + measuredSize), bottom);
        getDrawable().draw(canvas);
    }

}
