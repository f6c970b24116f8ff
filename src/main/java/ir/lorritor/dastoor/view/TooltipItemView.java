/*
 * A row that pairs a symbol with its tooltip text, both drawn in the default typeface, which is
 * applied to every descendant after inflation. setData fills both views, and getSymbol reads the
 * symbol back as a String.
 */
package ir.lorritor.dastoor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.lorritor.dastoor.R;
import ir.lorritor.dastoor.util.UiUtils;

public class TooltipItemView extends LinearLayout {
    private TextView mSymbolView;
    private TextView mTooltipView;
    
    public TooltipItemView(Context context) {
        super(context);
    }
    
    public TooltipItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mSymbolView = (TextView) findViewById(R.id.symbol_view);
        mTooltipView = (TextView) findViewById(R.id.tooltip_view);
        // Sets the typeface on all descendants, not only the two text views bound above.
        UiUtils.setTypefaceRecursively(TooltipItemView.this, UiUtils.getDefaultTypeface());
    }
    
    /**
     * Requires inflation to have finished, since both text views are bound in onFinishInflate.
     */
    public void setData(String symbol, String tooltip) {
        mSymbolView.setText(symbol);
        mTooltipView.setText(tooltip);
    }
    
    public String getSymbol() {
        return mSymbolView.getText().toString();
    }
}
