/*
 * Turns trackpad gestures into cursor movement and mouse actions on the pad view. Each finger step
 * is tripled and added to the cursor's current margins. In normal mode it is then reported as a
 * drag (5). In drop mode it is reported as action 6, between a press (3) and a release (4). The
 * dragging flag tells TrackpadAnimationListener whether the long-press animation was interrupted.
 */
package com.fenvoro.mousepad;

import android.widget.FrameLayout;

import com.fenvoro.puffinChatGPT.R;

public final class MousePadTrackpadListener extends TrackpadView.TrackpadCallback {
    public final MousePadView padView;
    public boolean dragging = false;

    public MousePadTrackpadListener(MousePadView padView) {
        this.padView = padView;
    }

    /**
     * Cancelling fires the animation's end callback, so dragging is set first to stop
     * TrackpadAnimationListener from entering drop mode.
     */
    public void onTap() {
        if (padView.animation != null) {
            dragging = true;
            padView.animation.cancel();
        }

        padView.onTap();
    }

    public void onDrag(float dx, float dy) {
        float factor = 3;

        if (padView.animation != null) {
            dragging = true;
            padView.animation.cancel();
        }

        FrameLayout.LayoutParams layoutParams =
                (FrameLayout.LayoutParams) padView.cursor.getLayoutParams();
        // Unlike the cursor listener, this adds per-event deltas to the current margins. With
        // factor 3, a 5 px finger step moves the cursor 15 px.
        padView.moveViewWithin(padView.cursor,
                layoutParams.leftMargin + dx * factor, layoutParams.topMargin + dy * factor,
                -padView.getMouseCursorPadding());
        padView.onDrag();
    }

    public void onDropStart() {
        padView.cursorImage.setImageResource(R.drawable.mouse_cursor_pressed);
        MousePadView.onCursorPress(padView);
    }

    public void onDropMove(float dx, float dy) {
        float factor = 3;

        if (padView.animation != null) {
            dragging = true;
            padView.animation.cancel();
        }

        FrameLayout.LayoutParams layoutParams =
                (FrameLayout.LayoutParams) padView.cursor.getLayoutParams();
        padView.moveViewWithin(padView.cursor,
                layoutParams.leftMargin + dx * factor, layoutParams.topMargin + dy * factor,
                -padView.getMouseCursorPadding());
        MousePadView.onCursorCancel(padView);
    }

    public void onScrollEnd() {
        padView.onScrollEnd();
    }

    public void onLongPress() {
        // Cleared before the animation starts, so only a later tap or move can mark this long
        // press as interrupted.
        dragging = false;
        MousePadView.showClickAnimation(padView);
        padView.animation.setAnimationListener(new TrackpadAnimationListener(this));
    }

    public void onDropEnd() {
        padView.cursorImage.setImageResource(R.drawable.mouse_cursor_idle);
        MousePadView.onCursorRelease(padView);
    }
}
