// Stands in for Chromium's org.chromium.base.PathUtils.
package org.chromium.base;

import android.content.Context;

/** Paths of the app's data directories, taken from the application context in ContextUtils. */
public class PathUtils {
    // The private data directory is the context's app_<suffix> directory.
    private static final String PRIVATE_DATA_DIRECTORY_SUFFIX = "puffin";

    private static String sDataDirectorySuffix;

    /** Fixes the private data directory's suffix; must follow ContextUtils.initApplicationContext. */
    public static void setPrivateDataDirectorySuffix() {
        sDataDirectorySuffix = PRIVATE_DATA_DIRECTORY_SUFFIX;
    }

    @org.chromium.base.annotations.CalledByNative
    public static String getDataDirectory() {
        if (sDataDirectorySuffix == null) {
            throw new IllegalStateException("setPrivateDataDirectorySuffix must be called first.");
        }
        return ContextUtils.getApplicationContext().getDir(sDataDirectorySuffix, Context.MODE_PRIVATE).getPath();
    }

    @org.chromium.base.annotations.CalledByNative
    public static String getCacheDirectory() {
        return ContextUtils.getApplicationContext().getCacheDir().getPath();
    }
}
