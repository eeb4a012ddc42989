/*
 * On a message with what 1, rechecks Google Play services availability and, for one of four
 * results, posts an error notification that may carry a resolution action. The handler runs on the
 * creating thread's looper, or on the main looper when that thread has none. A message with any
 * other what value is logged and ignored.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtilLight;

import java.util.concurrent.atomic.AtomicBoolean;

@SuppressLint({ "HandlerLeak" })
public final class GoogleApiErrorHandler extends BaseHandler
{
    public final GoogleApiAvailability availability;
    public final Context context;

    public GoogleApiErrorHandler(final GoogleApiAvailability availability, final Context context) {
        // Looper.myLooper() is null on a thread without a looper, and the main looper is used then
        // so the handler still has a queue.
        super(Looper.myLooper() == null ? Looper.getMainLooper() : Looper.myLooper());
        this.availability = availability;
        // The application context is kept instead of the given context, so the handler holds no
        // activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public final void handleMessage(final Message message) {
        final int what = message.what;
        if (what != 1) {
            Log.w("GoogleApiAvailability", "Don't know how to handle this message: " + what);
            return;
        }
        final int googlePlayServicesAvailable = this.availability.isGooglePlayServicesAvailable(this.context, GooglePlayServicesUtilLight.GOOGLE_PLAY_SERVICES_VERSION_CODE);
        final AtomicBoolean flag = BaseFlags.flag;
        // Only the missing, update-required, disabled and invalid results lead to a notification;
        // success and every other code do nothing.
        if (googlePlayServicesAvailable == ConnectionResult.SERVICE_MISSING || googlePlayServicesAvailable == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED || googlePlayServicesAvailable == ConnectionResult.SERVICE_DISABLED || googlePlayServicesAvailable == ConnectionResult.SERVICE_INVALID) {
            final GoogleApiAvailability availability = this.availability;
            final Context context = this.context;
            final Intent intent = availability.getErrorResolutionIntent(context, googlePlayServicesAvailable, "n");
            PendingIntent pendingIntent;
            if (intent == null) {
                pendingIntent = null;
            } else {
                // With FLAG_UPDATE_CURRENT a pending intent with request code 0 is refreshed with
                // this intent's extras. A null intent gives a notification without an action.
                pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntentFlags.IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            }
            availability.showErrorNotification(context, googlePlayServicesAvailable, pendingIntent);
        }
    }
}
