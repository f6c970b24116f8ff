package ir.lorritor.dastoor;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric's Toast.makeText gives a toast without a view whatever the target SDK; on a device an
 * app targeting SDK 22 (this one) gets a text view, which UiUtils.makeToast styles. This shadow
 * gives the toast that view. Use it with @Config(shadows = LegacyToastShadow.class).
 */
@Implements(Toast.class)
public class LegacyToastShadow extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = ShadowToast.makeText(context, text, duration);
        TextView message = new TextView(context);
        message.setText(text);
        toast.setView(message);
        return toast;
    }
}
