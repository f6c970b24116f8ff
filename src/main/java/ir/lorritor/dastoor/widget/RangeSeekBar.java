/*
 * Stores the selection as two fractions of the min..max span, always kept in order with the min
 * fraction never above the max. These fractions convert to screen x and back, and to values of the
 * same Number type as min. The track spans the view's width less one thumb radius at each side, so
 * thumbs at 0 and 1 stay inside the view. A touch grabs the nearer thumb on down, moves it on each
 * move and releases it on up. The listener hears each change while dragging only when that is
 * turned on, and hears the release whenever a thumb was held.
 */
package ir.lorritor.dastoor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs that select a range between min and max. Dragging a thumb, or the two
 * setters, change the range and tell the listener.
 */
public class RangeSeekBar<T extends Number> extends View {

    private static final int BAR_COLOR = Color.GRAY;
    private static final int RANGE_COLOR = Color.rgb(0x15, 0x65, 0xC0);

    /**
     * Kept only for its runtime type, which normalizedToValue uses to build results of the same
     * type.
     */
    private final T mMin;
    private final double mMinValue;
    private final double mMaxValue;
    // Selected values, normalized to 0..1.
    private double mNormalizedMin = 0d;
    private double mNormalizedMax = 1d;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mThumbRadius;
    private final float mBarHeight;

    private boolean mNotifyWhileDragging;
    private OnRangeSeekBarChangeListener<T> mListener;
    // The thumb being dragged: 0 none, 1 min, 2 max.
    private int mPressedThumb;

    public RangeSeekBar(Context context, T min, T max) {
        super(context);
        mMin = min;
        mMinValue = min.doubleValue();
        mMaxValue = max.doubleValue();
        float density = context.getResources().getDisplayMetrics().density;
        // Sizes are in density-independent pixels: at density 2 the thumb radius is 24 px and the
        // bar 8 px high.
        mThumbRadius = 12 * density;
        mBarHeight = 4 * density;
        setFocusable(true);
    }

    public void setNotifyWhileDragging(boolean notifyWhileDragging) {
        mNotifyWhileDragging = notifyWhileDragging;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        mListener = listener;
    }

    /**
     * Clamped to min..max; a value above the selected maximum moves the maximum along.
     */
    public void setSelectedMinValue(T value) {
        mNormalizedMin = valueToNormalized(value);
        // Keeps min <= max. Setting min to 0.7 while max is 0.5 leaves both at 0.7.
        mNormalizedMax = Math.max(mNormalizedMax, mNormalizedMin);
        invalidate();
        notifyListener();
    }

    /**
     * Clamped to min..max; a value below the selected minimum moves the minimum along.
     */
    public void setSelectedMaxValue(T value) {
        mNormalizedMax = valueToNormalized(value);
        // Keeps min <= max. Setting max to 0.3 while min is 0.5 leaves both at 0.3.
        mNormalizedMin = Math.min(mNormalizedMin, mNormalizedMax);
        invalidate();
        notifyListener();
    }

    private void notifyListener() {
        if (mListener != null)
            mListener.onRangeSeekBarValuesChanged(this, normalizedToValue(mNormalizedMin), normalizedToValue(mNormalizedMax));
    }

    private double valueToNormalized(T value) {
        // A zero span would divide by zero, so every value then maps to 0.
        if (mMaxValue == mMinValue)
            return 0d;
        // Example: min 10, max 30 and value 25 give 15 / 20 = 0.75. Values outside the range clamp
        // to 0 or 1.
        double normalized = (value.doubleValue() - mMinValue) / (mMaxValue - mMinValue);
        return Math.max(0d, Math.min(1d, normalized));
    }

    @SuppressWarnings("unchecked")
    private T normalizedToValue(double normalized) {
        // Integral types round rather than truncate: with min 0, max 10 and fraction 0.26, v is
        // 2.6 and an Integer result is 3. Double, Float, Long, Short and Byte keep their type;
        // every other case builds an Integer.
        double v = mMinValue + normalized * (mMaxValue - mMinValue);
        if (mMin instanceof Double)
            return (T) Double.valueOf(v);
        if (mMin instanceof Float)
            return (T) Float.valueOf((float) v);
        if (mMin instanceof Long)
            return (T) Long.valueOf(Math.round(v));
        if (mMin instanceof Short)
            return (T) Short.valueOf((short) Math.round(v));
        if (mMin instanceof Byte)
            return (T) Byte.valueOf((byte) Math.round(v));
        return (T) Integer.valueOf((int) Math.round(v));
    }

    private float normalizedToScreen(double normalized) {
        float padding = mThumbRadius;
        // Example: width 200 and radius 10 put fraction 0.5 at 10 + 0.5 * 180 = 100.
        return (float) (padding + normalized * (getWidth() - 2 * padding));
    }

    private double screenToNormalized(float x) {
        float padding = mThumbRadius;
        // A view no wider than two radii has no track to map onto, so every touch then reads as 0.
        if (getWidth() <= 2 * padding)
            return 0d;
        double normalized = (x - padding) / (getWidth() - 2 * padding);
        return Math.max(0d, Math.min(1d, normalized));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the offered width unless the parent leaves it unspecified, and then uses 200 px.
        // The height fits a full thumb plus padding unless the parent gives it exactly.
        int width = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED
                ? MeasureSpec.getSize(widthMeasureSpec) : 200;
        int height = (int) (2 * mThumbRadius) + getPaddingTop() + getPaddingBottom();
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY)
            height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        mPaint.setColor(BAR_COLOR);
        // Draws the grey track first, then the selected span and both thumbs over it in the range
        // colour. The pressed thumb draws at full radius, an idle one at 80%.
        canvas.drawRect(mThumbRadius, centerY - mBarHeight / 2, getWidth() - mThumbRadius, centerY + mBarHeight / 2, mPaint);
        float minX = normalizedToScreen(mNormalizedMin);
        float maxX = normalizedToScreen(mNormalizedMax);
        mPaint.setColor(RANGE_COLOR);
        canvas.drawRect(minX, centerY - mBarHeight / 2, maxX, centerY + mBarHeight / 2, mPaint);
        canvas.drawCircle(minX, centerY, mThumbRadius * (mPressedThumb == 1 ? 1f : 0.8f), mPaint);
        canvas.drawCircle(maxX, centerY, mThumbRadius * (mPressedThumb == 2 ? 1f : 0.8f), mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The distance from the touch to each thumb's centre picks the thumb. Example:
                // with thumbs at 60 and 140, a touch at 90 grabs the min thumb.
                float minDistance = Math.abs(x - normalizedToScreen(mNormalizedMin));
                float maxDistance = Math.abs(x - normalizedToScreen(mNormalizedMax));
                // On equal distances the side of the touch decides, so stacked thumbs can part.
                if (minDistance < maxDistance || (minDistance == maxDistance && x < normalizedToScreen(mNormalizedMin)))
                    mPressedThumb = 1;
                else
                    mPressedThumb = 2;
                // Stops a scrolling parent from taking over the gesture while a thumb is dragged.
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(true);
                // The grabbed thumb jumps to the touch point at once.
                trackTouch(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                // After a cancel no thumb is held, so later moves change nothing.
                if (mPressedThumb != 0)
                    trackTouch(x);
                return true;
            case MotionEvent.ACTION_UP:
                if (mPressedThumb != 0) {
                    trackTouch(x);
                    // Clearing the pressed thumb lets both thumbs redraw at idle size. The final
                    // range is then reported even when notifyWhileDragging is off.
                    mPressedThumb = 0;
                    invalidate();
                    notifyListener();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // Drops the thumb without reporting; the values reached while dragging stay set.
                mPressedThumb = 0;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void trackTouch(float x) {
        // Each thumb stops at the other: dragging min past max leaves it equal to max, and the
        // same holds the other way round.
        double normalized = screenToNormalized(x);
        if (mPressedThumb == 1)
            mNormalizedMin = Math.min(normalized, mNormalizedMax);
        else
            mNormalizedMax = Math.max(normalized, mNormalizedMin);
        invalidate();
        // Without this flag, the listener hears a drag only when the thumb is released in
        // onTouchEvent.
        if (mNotifyWhileDragging)
            notifyListener();
    }

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }
}
