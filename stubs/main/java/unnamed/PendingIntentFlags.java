package unnamed;

import android.app.PendingIntent;
import android.os.Build;

/**
 * Stands in for Play services' PendingIntent flag constant (R8-renamed) as GoogleApiErrorHandler
 * uses it: FLAG_IMMUTABLE where the platform has it (API 23 on), else no flag.
 */
public final class PendingIntentFlags {
    public static final int IMMUTABLE = Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0;
}
