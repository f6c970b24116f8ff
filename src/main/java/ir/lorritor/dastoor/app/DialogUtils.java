/*
 * Factory helpers that build MessageDialog and ProgressDialog instances with the shared alert
 * theme and default typeface. It also holds shared button listeners and a helper that sends the
 * user to the home screen. The message dialogs are shown before they are returned, while the
 * progress dialog is returned unshown.
 */
package ir.lorritor.dastoor.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import ir.lorritor.dastoor.R;
import ir.lorritor.dastoor.util.UiUtils;

import org.gardavan.app.GardaVanApplication;

public class DialogUtils {

    /**
     * Returns an indeterminate, non-cancelable progress dialog that is not yet shown. The caller
     * must show it and dismiss it when the work ends, because back does not close it.
     */
    public static ProgressDialog createProgressDialog(Context context, CharSequence title, CharSequence message) {
        ProgressDialog progressDialog = new ProgressDialog(context, R.style.Theme_GardaVan_Dialog_Alert, true);
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.getProgressBar().setIndeterminate(true);
        progressDialog.setTypeface(UiUtils.getDefaultTypeface());
        progressDialog.setCancelable(false);
        return progressDialog;
    }

    public static MessageDialog createNotifyDialog(Context context, CharSequence message) {
        MessageDialog dialog = new MessageDialog(context, R.style.Theme_GardaVan_Dialog_Alert);
        dialog.setMessage(message);
        dialog.setTypeface(UiUtils.getDefaultTypeface());
        // OK only dismisses, and the returned dialog is already visible.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.ok), dismissListener);
        dialog.show();
        return dialog;
    }

    public static MessageDialog createWarningDialog(Context context, CharSequence message) {
        MessageDialog messageDialog = new MessageDialog(context, R.style.Theme_GardaVan_Dialog_Alert);
        messageDialog.setTitle(R.string.warning);
        messageDialog.setIcon(R.drawable.ic_action_warning);
        messageDialog.setMessage(message);
        messageDialog.setTypeface(UiUtils.getDefaultTypeface());
        messageDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.ok), dismissListener);
        messageDialog.show();
        return messageDialog;
    }

    /**
     * Both buttons share one listener, which tells them apart by the which argument,
     * BUTTON_POSITIVE or BUTTON_NEGATIVE.
     */
    public static MessageDialog createConfirmCancelDialog(Context context, CharSequence message, DialogInterface.OnClickListener onClickListener) {
        MessageDialog messageDialog = new MessageDialog(context, R.style.Theme_GardaVan_Dialog_Alert);
        messageDialog.setTitle(R.string.warning);
        messageDialog.setIcon(R.drawable.ic_action_warning);
        messageDialog.setMessage(message);
        messageDialog.setTypeface(UiUtils.getDefaultTypeface());
        messageDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.ok), onClickListener);
        messageDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel), onClickListener);
        messageDialog.show();
        return messageDialog;
    }

    /**
     * A single static instance is shared by every dialog, and it holds no state of its own.
     */
    public static DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    /**
     * Dismisses the dialog, then sends the user home through closeApplication.
     */
    public static DialogInterface.OnClickListener closeApplicationListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            closeApplication();
        }
    };

    /**
     * Starts the launcher with the home category and finishes no activity, so the app only moves
     * to the background. FLAG_ACTIVITY_NEW_TASK is needed because the start goes through the
     * application context, not an activity.
     */
    public static void closeApplication() {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        GardaVanApplication.getContext().startActivity(startMain);
    }
}
