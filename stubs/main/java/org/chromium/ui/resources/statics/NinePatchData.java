// Stands in for Chromium's org.chromium.ui.resources.statics.NinePatchData.
package org.chromium.ui.resources.statics;

import android.graphics.Rect;

/** A nine-patch's content padding and its aperture, the stretchable centre. */
public class NinePatchData {
    private final Rect mPadding;
    private final Rect mAperture;

    public NinePatchData(Rect padding, Rect aperture) {
        mPadding = padding;
        mAperture = aperture;
    }

    public Rect getPadding() {
        return mPadding;
    }

    public Rect getAperture() {
        return mAperture;
    }
}
