// Stands in for Chromium's org.chromium.base.ContextUtils.
package org.chromium.base;

import android.content.Context;

/** Holds the process's application context. */
public class ContextUtils {
    private static Context sApplicationContext;

    public static void initApplicationContext(Context appContext) {
        if (appContext == null) throw new IllegalArgumentException("Global application context cannot be null.");
        sApplicationContext = appContext.getApplicationContext() != null ? appContext.getApplicationContext() : appContext;
    }

    public static Context getApplicationContext() {
        return sApplicationContext;
    }
}
