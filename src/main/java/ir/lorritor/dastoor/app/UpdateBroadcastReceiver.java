/*
 * Broadcast receiver whose onReceive takes no action on the intent it receives.
 */
package ir.lorritor.dastoor.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UpdateBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
