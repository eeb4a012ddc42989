/*
 * Ends a trackpad long press. When the click animation ends, it removes the animation view. Unless
 * a tap or move set dragging first, it puts the trackpad into drop mode and clears the animation.
 * In drop mode, mode is 1, scrolling is true and tapPending is false, so the next move sends
 * onDropStart before moving.
 */
package com.fenvoro.mousepad;

import android.view.animation.Animation;

public final class TrackpadAnimationListener implements Animation.AnimationListener {
    public final MousePadTrackpadListener trackpadListener;

    public TrackpadAnimationListener(MousePadTrackpadListener trackpadListener) {
        this.trackpadListener = trackpadListener;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        MousePadView padView = trackpadListener.padView;
        padView.container.removeView(padView.animationView);
        if (!trackpadListener.dragging) {
            padView.trackpad.scrolling = true;
            padView.trackpad.tapPending = false;
            padView.trackpad.mode = 1;
            padView.animation = null;
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
