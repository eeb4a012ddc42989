/*
 * Starts a service through Context.startForegroundService, an API level 26 call, and exposes a
 * static lock object.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

public final class ForegroundServiceStarter {
    public static final Object lock = new Object();

    public static void startForegroundCompat(Context context, Intent intent) {
        context.startForegroundService(intent);
    }
}
