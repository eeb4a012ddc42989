// Stands in for Chromium's org.chromium.ui.base.ViewAndroidDelegate.
package org.chromium.ui.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** Makes anchor views inside a container view and places them in it, e.g. for popups. */
public class ViewAndroidDelegate {
    private final ViewGroup mContainerView;

    public ViewAndroidDelegate(ViewGroup containerView) {
        mContainerView = containerView;
    }

    /** Adds a new empty view to the container and returns it. */
    public View acquireView() {
        View anchorView = new View(mContainerView.getContext());
        mContainerView.addView(anchorView);
        return anchorView;
    }

    public void removeView(View anchorView) {
        mContainerView.removeView(anchorView);
    }

    /**
     * Sizes anchorView to width x height pixels at (leftMargin, topMargin) in the container,
     * clipping its width at the container's right edge. x and y are the unrounded position.
     */
    public void setViewPosition(View anchorView, float x, float y, float width, float height, int leftMargin,
            int topMargin) {
        int widthInt = Math.round(width);
        int heightInt = Math.round(height);
        if (mContainerView.getWidth() > 0 && widthInt + leftMargin > mContainerView.getWidth()) {
            widthInt = mContainerView.getWidth() - leftMargin;
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(widthInt, heightInt);
        lp.leftMargin = leftMargin;
        lp.topMargin = topMargin;
        anchorView.setLayoutParams(lp);
    }
}
