/*
 * Shows a popup list of search symbols, each row pairing a symbol with its tooltip from two string
 * arrays read at the same position. The list item is the symbol string itself, so a click listener
 * can read it with getItemAtPosition. Every constructor calls init, which sets the width and
 * installs the adapter.
 */
package ir.lorritor.dastoor.app;

import android.content.Context;
import android.support.v7.widget.ListPopupWindow;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import ir.lorritor.dastoor.R;
import ir.lorritor.dastoor.view.TooltipItemView;

public class SearchWizardPopup extends ListPopupWindow {
  private Context mContext;
  private TooltipAdapter mAdapter;

  public SearchWizardPopup(Context context) {
    super(context);
    mContext = context;
    init();
  }

  public SearchWizardPopup(Context context, AttributeSet attrs) {
    super(context, attrs);
    mContext = context;
    init();
  }

  public SearchWizardPopup(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    mContext = context;
    init();
  }

  public SearchWizardPopup(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    mContext = context;
    init();
  }

  private void init(){
    setWidth(mContext.getResources().getDimensionPixelSize(R.dimen.search_wizard_item_width));
    mAdapter = new TooltipAdapter();
    setAdapter(mAdapter);
  }

  private class TooltipAdapter extends BaseAdapter{
    private String[] symbols;
    private String[] tooltips;

    public TooltipAdapter(){
      // Rows read both arrays by position and getCount follows the symbol array, so the tooltip
      // array needs at least as many entries.
      symbols = mContext.getResources().getStringArray(R.array.search_wizard_symbol);
      tooltips = mContext.getResources().getStringArray(R.array.search_wizard_tooltip);
    }

    @Override
    public int getCount() {
      return symbols.length;
    }

    @Override
    public String getItem(int position) {
      return symbols[position];
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // Reuses a recycled row when one is given, otherwise it inflates a TooltipItemView.
      TooltipItemView view = (TooltipItemView)convertView;
      if( view == null )
        view = (TooltipItemView)LayoutInflater.from(mContext).inflate(R.layout.tooltip_item_view, parent, false);

      view.setData(symbols[position], tooltips[position]);

      return view;
    }
  }
}
