/*
 * Dialog that shows one text message in the alert_dialog_message layout.
 */
package ir.lorritor.dastoor.app;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import ir.lorritor.dastoor.R;

public class MessageDialog extends AlertDialog {
	public MessageDialog(Context context) {
		super(context);
		setContentView(R.layout.alert_dialog_message);
	}

	public MessageDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.alert_dialog_message);
	}

	private TextView getMessageView() {
		return (TextView) findViewById(R.id.message);
	}

	public void setMessage(CharSequence message) {
		getMessageView().setText(message);
	}

	@Override
	public void onShow() {
		super.onShow();
		// An empty message hides its view with GONE, so no blank row is left in the layout.
		getMessageView().setVisibility(
				getMessageView().length() > 0 ? View.VISIBLE : View.GONE);
	}
}
