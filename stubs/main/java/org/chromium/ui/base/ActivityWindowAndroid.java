// Stands in for Chromium's org.chromium.ui.base.ActivityWindowAndroid.
package org.chromium.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.lang.ref.WeakReference;

/** A WindowAndroid whose context is (or wraps) an Activity. */
public class ActivityWindowAndroid extends WindowAndroid {
    private final WeakReference<Activity> mActivityRef;

    public ActivityWindowAndroid(Context context) {
        super(context);
        Context base = context;
        while (!(base instanceof Activity) && base instanceof ContextWrapper) {
            base = ((ContextWrapper) base).getBaseContext();
        }
        if (!(base instanceof Activity)) throw new IllegalArgumentException("Context is not an Activity: " + context);
        mActivityRef = new WeakReference<Activity>((Activity) base);
    }

    public WeakReference<Activity> getActivity() {
        return mActivityRef;
    }
}
