// Stands in for Chromium's org.chromium.ui.display.DisplayAndroidManager.
package org.chromium.ui.display;

import android.util.SparseArray;
import android.view.Display;

/** Keeps one DisplayAndroid per display id. */
public class DisplayAndroidManager {
    private static DisplayAndroidManager sDisplayAndroidManager;

    private final SparseArray<DisplayAndroid> mIdMap = new SparseArray<DisplayAndroid>();

    /**
     * Callable from any thread in this stub, while Chromium's getInstance asserts it runs on the
     * UI thread.
     */
    public static synchronized DisplayAndroidManager getInstance() {
        if (sDisplayAndroidManager == null) sDisplayAndroidManager = new DisplayAndroidManager();
        return sDisplayAndroidManager;
    }

    public synchronized DisplayAndroid getDisplayAndroid(Display display) {
        DisplayAndroid displayAndroid = mIdMap.get(display.getDisplayId());
        if (displayAndroid == null) {
            displayAndroid = new DisplayAndroid(display);
            mIdMap.put(display.getDisplayId(), displayAndroid);
        }
        return displayAndroid;
    }
}
