// Stands in for Chromium's org.chromium.ui.resources.Resource.
package org.chromium.ui.resources;

import android.graphics.Rect;

import org.chromium.ui.resources.statics.NinePatchData;

/** A bitmap resource handed to the compositor. */
public interface Resource {
    /** The bitmap's bounds, (0, 0, width, height). */
    Rect getBitmapSize();

    /** The nine-patch layout of the bitmap, or null when it is not a nine-patch. */
    NinePatchData getNinePatchData();
}
