// Stands in for Chromium's org.chromium.ui.base.WindowAndroid.
package org.chromium.ui.base;

import android.content.Context;

import java.lang.ref.WeakReference;

/** The window the native side draws into, known by its context. */
public class WindowAndroid {
    private final WeakReference<Context> mContextRef;

    public WindowAndroid(Context context) {
        mContextRef = new WeakReference<Context>(context);
    }

    /** A weak reference to the window's context. */
    public WeakReference<Context> getContext() {
        return mContextRef;
    }
}
