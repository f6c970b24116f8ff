/*
 * Shows one text twice in a FrameLayout: two TextViews built from the same attributes are stacked.
 * setText writes the text to both, while setColors gives each view its own color. The second view
 * starts GONE, so only the first is seen until that changes.
 */
package org.gardavan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A layout that holds a text in two overlaid views
 * with separate colors
 */
public class TextViewEx extends FrameLayout {

	private TextView m1stView;
	private TextView m2ndView;

	public TextViewEx(Context context) {
		this(context, null);
	}

	public TextViewEx(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TextViewEx(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		m1stView = new TextView(context, attrs, defStyle);
		m2ndView = new TextView(context, attrs, defStyle);
		// Hidden at the start; setText and setColors still keep it in step.
		m2ndView.setVisibility(View.GONE);

		addView(m1stView);
		addView(m2ndView);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}


	public void setText(CharSequence text) {
		m1stView.setText(text);
		m2ndView.setText(text);
	}
	public void setColors(int col1, int col2) {
		m1stView.setTextColor(col1);
		m2ndView.setTextColor(col2);
	}
}
