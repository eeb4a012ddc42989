// Stands in for Chromium's org.chromium.base.ApplicationStatus.
package org.chromium.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.Map;
import java.util.WeakHashMap;

/** Tracks the lifecycle state of every activity of the application. */
public class ApplicationStatus {
    public static final int CREATED = 1;
    public static final int STARTED = 2;
    public static final int RESUMED = 3;
    public static final int PAUSED = 4;
    public static final int STOPPED = 5;
    public static final int DESTROYED = 6;

    private static final Map<Activity, Integer> sActivityStates = new WeakHashMap<Activity, Integer>();
    private static boolean sInitialized;

    public static synchronized void initialize(Application application) {
        if (sInitialized) return;
        sInitialized = true;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                onStateChange(activity, CREATED);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                onStateChange(activity, STARTED);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                onStateChange(activity, RESUMED);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                onStateChange(activity, PAUSED);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                onStateChange(activity, STOPPED);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                onStateChange(activity, DESTROYED);
            }
        });
    }

    private static synchronized void onStateChange(Activity activity, int newState) {
        if (newState == DESTROYED) {
            sActivityStates.remove(activity);
        } else {
            sActivityStates.put(activity, newState);
        }
    }

    /** The activity's last state, DESTROYED when it is not (or no longer) tracked. */
    public static synchronized int getStateForActivity(Activity activity) {
        Integer state = sActivityStates.get(activity);
        return state != null ? state : DESTROYED;
    }

    public static synchronized boolean hasVisibleActivities() {
        for (int state : sActivityStates.values()) {
            if (state == STARTED || state == RESUMED || state == PAUSED) return true;
        }
        return false;
    }
}
