/*
 * Progress dialog with a message, a progress bar and a percent label, using the horizontal layout
 * or the default one. Percent updates are posted through a Handler made in the constructor. They
 * run on the thread that built the dialog, and only while it is shown. onShow hides an empty
 * message.
 */
package ir.lorritor.dastoor.app;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import ir.lorritor.dastoor.R;

import org.gardavan.util.TextUtils;

public class ProgressDialog extends AlertDialog {
	public ProgressDialog(Context context, boolean isHorizontal) {
		super(context);
		setContentView(isHorizontal ? R.layout.alert_dialog_progress_horizontal
				: R.layout.alert_dialog_progress);
		handler = new Handler();
	}

	public ProgressDialog(Context context, int theme, boolean isHorizontal) {
		super(context, theme);
		setContentView(isHorizontal ? R.layout.alert_dialog_progress_horizontal
				: R.layout.alert_dialog_progress);
		handler = new Handler();
	}

	private TextView getMessageView() {
		return (TextView) findViewById(R.id.message);
	}

	public void setMessage(CharSequence message) {
		getMessageView().setText(message);
	}

	public boolean isIndeterminate() {
		return getProgressBar().isIndeterminate();
	}

	public void setIndeterminate(boolean indeterminate) {
		// The bar is changed only when the value differs from its current mode.
		if (indeterminate != isIndeterminate())
			getProgressBar().setIndeterminate(indeterminate);
	}

	Handler handler;

	/**
	 * Can be called from another thread; for example, 45 shows the bar at 45 and a label of 45 in
	 * Persian digits followed by "%".
	 */
	public void setProgressPercent(final int percent) {

		handler.post(new Runnable() {
			@Override
			public void run() {
				if (isShowing()) {
					getProgressBar().setProgress(percent);
					((TextView) findViewById(R.id.progress_percent)).setText(TextUtils.reshapeToPersianDigit(String.valueOf(percent),
							TextUtils.BIDI_RTL)+"%");
				}
			}
		});
	}

	public ProgressBar getProgressBar() {
		return (ProgressBar) findViewById(R.id.progress);
	}

	@Override
	public void onShow() {
		super.onShow();
		// An empty message view is set to GONE so it takes no space.
		getMessageView().setVisibility(
				getMessageView().length() > 0 ? View.VISIBLE : View.GONE);

	}

}
