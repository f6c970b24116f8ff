/*
 * A TextView that reports taps on HyperlinkSpan ranges to a listener, passing the span's href.
 * onTouchEvent maps the touch to a line and character offset in the layout, then tests offsets a
 * few pixels either side so a near miss still hits a link. ACTION_DOWN on a link is consumed so
 * the gesture continues, and ACTION_UP on a link fires the listener. Every other event returns
 * false without calling the superclass, so the base TextView touch handling never runs.
 */
package ir.lorritor.dastoor.view;

import android.content.Context;
import android.os.Parcel;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class LinkableTextView extends TextView {

    /**
     * Number of pixel steps tested on each side of the touch x; offsets from x-9 to x+9 are
     * covered.
     */
    private static final int HYPERLINK_POSITION_THRESHOLD = 10;

    public LinkableTextView(Context context) {
        super(context);
    }

    public LinkableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LinkableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        CharSequence text = getText();
        if (text instanceof Spanned) {
            Spanned spanned = (Spanned) text;
            HyperlinkSpan[] linkSpans;

            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP
                    || action == MotionEvent.ACTION_DOWN) {
                // Converts view coordinates to layout coordinates by removing padding and adding
                // scroll; e.g. touch x 50, total left padding 12 and scrollX 0 give 38.
                int x = (int) event.getX();
                int y = (int) event.getY();

                x -= getTotalPaddingLeft();
                y -= getTotalPaddingTop();

                x += getScrollX();
                y += getScrollY();

                Layout layout = getLayout();
                if (layout != null) {
                    int line = layout.getLineForVertical(y);

                    int off;
                    // Search outward from the touch point for a nearby hyperlink
                    for (int i = 0; i < HYPERLINK_POSITION_THRESHOLD; i++) {
                        // The right side is tested before the left at each step, so on equal
                        // distance a link to the right wins; at i = 0 both tests use x itself.
                        // E.g. a link starting 4 px right of the touch is found at i = 4.
                        off = layout.getOffsetForHorizontal(line, x + i);
                        linkSpans = spanned.getSpans(off, off, HyperlinkSpan.class);
                        if (linkSpans.length != 0) {
                            // Only ACTION_UP fires the listener; returning true on ACTION_DOWN
                            // claims the gesture so the matching ACTION_UP reaches this view.
                            if (action == MotionEvent.ACTION_UP) {
                                onHyperLinkClick(linkSpans[0]);
                            }
                            return true;
                        }
                        
                        off = layout.getOffsetForHorizontal(line, x - i);
                        linkSpans = spanned.getSpans(off, off, HyperlinkSpan.class);
                        if (linkSpans.length != 0) {
                            if (action == MotionEvent.ACTION_UP) {
                                onHyperLinkClick(linkSpans[0]);
                            }
                            return true;
                        }
                    }
                }
            }
        }

        // Events that are not on a link, and all text without spans, are left unhandled.
        return false;
    }
    
    private OnHyperlinkClickListener mHyperlinkClickListener;

    public void setOnHyperlinkClickListener(OnHyperlinkClickListener l) {
        mHyperlinkClickListener = l;
    }
    
    private void onHyperLinkClick(HyperlinkSpan linkSpan) {
        // Taps are dropped when no listener is set.
        if (mHyperlinkClickListener != null && linkSpan != null) {
            mHyperlinkClickListener.onClick(this, linkSpan.href);
        }
    }
    
    public static interface OnHyperlinkClickListener {
        void onClick(View v, String href);
    }
    
    /**
     * A span that only carries a link target; updateDrawState leaves the paint unchanged, so link
     * text looks like the text around it.
     */
    public static class HyperlinkSpan extends CharacterStyle {
        private String href;
        
        public HyperlinkSpan(String href) {
            this.href = href;
        }

        @Override
        public void updateDrawState(TextPaint tp) {
        }
        
        /**
         * Writes the href as a single string into the parcel.
         */
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(this.href);
        }

        public String getHref() {
            return href;
        }
    }

}
