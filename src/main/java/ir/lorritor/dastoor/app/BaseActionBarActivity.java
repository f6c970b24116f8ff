/*
 * Base activity that gives each screen a custom action bar title with the app font, an up button,
 * a press-back-twice rule at the task root, and an app rating prompt. onCreate installs the custom
 * view that both setTitle overloads write into. A subclass that calls
 * enableReceivingUpdateBroadCast(true) gets the update broadcast receiver and the UpdateService
 * observer registered in each onResume and removed in onPause. onResume also resets the exit flag.
 * It then shows the rating dialog when updates were checked, rating is not done, the Configuration
 * countdown is at zero and the network is available.
 */
package ir.lorritor.dastoor.app;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import ir.lorritor.dastoor.R;
import ir.lorritor.dastoor.util.NetworkUtils;
import ir.lorritor.dastoor.util.UiUtils;

public class BaseActionBarActivity extends AppCompatActivity implements UpdateService.DataUpdateListener {
    private BroadcastReceiver mUpdateReceiver = new UpdateBroadcastReceiver();
    /**
     * False by default, so no receiver is registered unless a subclass opts in.
     */
    private boolean mReceiverForUpdateBroadCast;
    private boolean mDoubleBackToExitPressedOnce;
    private Toast mExitToast;
    /**
     * Built on first need and then reused, so repeated onResume calls show the same dialog instead
     * of creating new ones.
     */
    private Dialog mRankingDlg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

        // enable back icon
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // set custom title layout
        getSupportActionBar().setCustomView(R.layout.action_bar_title);
        // The built-in title is hidden so only the custom view shows text, and the transparent
        // icon leaves no visible app icon.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setIcon(android.R.color.transparent);

        // allow setting title using the title view
        setTitle(getTitle());
    }

    @Override
    protected void onResume() {
	// Enabling takes effect here, at the next resume, and onPause undoes both registrations.
	if (mReceiverForUpdateBroadCast) {
	    registerReceiver(mUpdateReceiver, new IntentFilter(Constants.UPDATE_BROADCAST));
	    UpdateService.registerDataUpdateObserver(this);
	}
        // Cleared on each return, so a first back press made before leaving never counts toward
        // exiting.
        mDoubleBackToExitPressedOnce = false;
        super.onResume();
        
        // if update is checked and the ranking countdown reached zero, then show ranking dialog
        Configuration config = Configuration.getInstance();
        if (config.isUpdateChecked() && config.isRankingNeeded() && NetworkUtils.isNetworkAvailable(this)) {
            showRankingDialog();
        }
    }

    @Override
    protected void onPause() {
	// unregisterReceiver throws IllegalArgumentException for a receiver that was never registered,
	// which is the usual case when updates are disabled, so the error is swallowed.
	try {
	    UpdateService.unregisterDataUpdateObserver(this);
	    unregisterReceiver(mUpdateReceiver);
	} catch (Exception e) {
	    // receiver may not have been registered
	}
	super.onPause();
    }

    /**
     * Set title using the custom title TextView and set the font type on it.
     * @param titleId resource id of the title
     */
    @Override
    public void setTitle(int titleId) {
        setTitle(getString(titleId));
    }

    /**
     * Set title using the custom title TextView and set the font type on it.
     * @param title the title string
     */
    @Override
    public void setTitle(CharSequence title) {
        View view = getSupportActionBar().getCustomView();
        // Null when no custom view is set, and then the title is dropped without error.
        if (view != null) {
            TextView titleView = (TextView) view.findViewById(R.id.action_bar_title);
            UiUtils.setTypeface(titleView, UiUtils.FontType.ACTION_BAR);
            titleView.setText(title);
        }
    }

    public void enableReceivingUpdateBroadCast(boolean enable) {
	mReceiverForUpdateBroadCast = enable;
	// Disabling removes the receiver at once instead of waiting for onPause.
	if (!mReceiverForUpdateBroadCast) {
	    unregisterReceiver(mUpdateReceiver);
	}
    }

    /**
     * Empty by default, so subclasses override it to react when UpdateService reports a result.
     */
    @Override
    public void onUpdate(boolean updated) {
    }

    @Override
    public void onBackPressed() {
        // using 2 times back pressed to exit application
        if (!mDoubleBackToExitPressedOnce && isTaskRoot()) {
            mDoubleBackToExitPressedOnce = true;
            mExitToast = UiUtils.makeShortToast(this, R.string.message_exit_confirm);
            mExitToast.show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mDoubleBackToExitPressedOnce = false;
                }}, 2000L);
            return;
        }

        // close exit toast, otherwise it will remain on the activity after application closes
        if (mExitToast != null) {
            mExitToast.cancel();
        }

        super.onBackPressed();
    }

    public void showRankingDialog() {
        // The message, buttons and listener are set up only once, on the first call.
        if (mRankingDlg == null) {
	    final Configuration configuration = Configuration.getInstance();
            MessageDialog dlg = new MessageDialog(this, R.style.Theme_GardaVan_Dialog_Alert);
            // Not cancelable, so the user must pick one of the two buttons, and either choice
            // updates the stored rating state.
            dlg.setCancelable(false);
            dlg.setMessage(getString(R.string.message_rank));
            dlg.setTypeface(UiUtils.getDefaultTypeface());

            // confirmation dialog buttons
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            // call for ranking
                            configuration.rankingDone();
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                // Without a market app the tap does nothing visible.
                            }
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            // postpone
                            configuration.resetRankingCountdown();
                            break;
                    }
                    dialog.dismiss();
                }
            };

            dlg.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), listener);
            dlg.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.later), listener);
            mRankingDlg = dlg;
        }

        // Guards against a second show when onResume runs while the dialog is already on screen.
        if (!mRankingDlg.isShowing()) {
            mRankingDlg.show();
        }
    }
}
