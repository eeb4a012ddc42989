/*
 * Uses the served GoogleApiAvailabilityLight for availability checks and resolution intents, and
 * shows an error as a self-cancelling notification on its own channel, which is created on API 26
 * and up, that opens the given resolution.
 */
package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.common.GoogleApiAvailabilityLight;

/**
 * Stands in for Play services' GoogleApiAvailability (R8-renamed, in play-services-base, not served)
 * as GoogleApiErrorHandler uses it: availability and resolution intents come from the served
 * GoogleApiAvailabilityLight, and an error is posted as a notification that opens its resolution.
 */
public class GoogleApiAvailability {
    private static final String CHANNEL_ID = "com.google.android.gms.availability";
    private static final int NOTIFICATION_ID = 1;

    private final GoogleApiAvailabilityLight light = GoogleApiAvailabilityLight.getInstance();

    public int isGooglePlayServicesAvailable(Context context, int minVersion) {
        return light.isGooglePlayServicesAvailable(context, minVersion);
    }

    public Intent getErrorResolutionIntent(Context context, int errorCode, String trackingSource) {
        return light.getErrorResolutionIntent(context, errorCode, trackingSource);
    }

    public void showErrorNotification(Context context, int errorCode, PendingIntent resolution) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(
                    CHANNEL_ID, "Google Play services", NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_warning)
                .setContentTitle("Google Play services")
                .setContentText(light.getErrorString(errorCode))
                .setContentIntent(resolution)
                .setAutoCancel(true);
        BaseFlags.flag.set(false);
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
