// Stands in for Chromium's org.chromium.base.ThreadUtils.
package org.chromium.base;

import android.os.Handler;
import android.os.Looper;

/** Runs work on the UI (main looper) thread. */
public class ThreadUtils {
    private static Handler sUiThreadHandler;

    public static synchronized Handler getUiThreadHandler() {
        if (sUiThreadHandler == null) sUiThreadHandler = new Handler(Looper.getMainLooper());
        return sUiThreadHandler;
    }

    /** Runs r at once when called on the UI thread, else posts it to the UI thread. */
    public static void runOnUiThread(Runnable r) {
        if (runningOnUiThread()) {
            r.run();
        } else {
            getUiThreadHandler().post(r);
        }
    }

    public static boolean runningOnUiThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    public static void assertOnUiThread() {
        assert runningOnUiThread() : "Must be called on the UI thread.";
    }
}
