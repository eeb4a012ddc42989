// Stands in for Chromium's org.chromium.ui.display.DisplayAndroid.
package org.chromium.ui.display;

import android.util.DisplayMetrics;
import android.view.Display;

/** One display's properties, read from the system Display. */
public class DisplayAndroid {
    private final Display mDisplay;

    DisplayAndroid(Display display) {
        mDisplay = display;
    }

    /** Pixels per dip: the display's logical density (1.0 at 160 dpi). */
    public float getDipScale() {
        DisplayMetrics metrics = new DisplayMetrics();
        mDisplay.getMetrics(metrics);
        return metrics.density;
    }
}
