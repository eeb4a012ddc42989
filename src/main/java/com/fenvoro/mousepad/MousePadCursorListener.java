/*
 * Handles dragging the on-screen cursor directly. onDown records the cursor's start position.
 * onDrag moves the cursor and reports a drag, a press or action 6. onUp reports a tap, a release
 * or a scroll end, then clears the pad view's shared gesture flags. A long press shows the click
 * animation; if the finger is still down and unmoved when it ends, the hold image appears and
 * cursorReleasePending arms a press-drag.
 */
package com.fenvoro.mousepad;

import android.view.animation.Animation;

import com.fenvoro.puffinChatGPT.R;

public final class MousePadCursorListener extends MouseMovableView.MouseMovableCallback {
    public final MousePadView padView;

    public MousePadCursorListener(MousePadView padView) {
        this.padView = padView;
    }

    @Override
    public void onDown() {
        padView.cursorPressed = true;
        padView.cursorStartLeft = padView.cursor.getLeft();
        padView.cursorStartTop = padView.cursor.getTop();
    }

    @Override
    public void onUp() {
        // An unfinished click animation is cancelled and its view removed, so it does not outlive
        // the gesture.
        if (padView.animation != null) {
            padView.animation.cancel();
            padView.container.removeView(padView.animationView);
            padView.animation = null;
        }

        padView.cursorImage.setImageResource(R.drawable.mouse_cursor_idle);

        // Cases on lift: moved with a release pending sends a release (4). Neither moved nor
        // pending sends a tap (1). Pending without movement sends a scroll end (7). Moved without
        // pending sends nothing here, because the drags were already reported.
        if (padView.cursorMoved || !padView.cursorReleasePending) {
            if (padView.cursorReleasePending) {
                MousePadView.onCursorRelease(padView);
            }
            else if (!padView.cursorMoved) {
                padView.onTap();
            }
        }
        else {
            padView.onScrollEnd();
        }

        // The flags are reset last, so the checks above see the state of the gesture that just
        // ended.
        padView.cursorPressed = false;
        padView.cursorMoved = false;
        padView.cursorReleasePending = false;
        padView.animationView = null;
    }

    @Override
    public void onDrag(float dx, float dy) {
        if (padView.animation != null) {
            padView.animation.cancel();
        }

        // The new position is the start plus the total offset. The negative padding lets the
        // cursor view extend past the pad edges by its padding.
        padView.moveViewWithin(padView.cursor,
                padView.cursorStartLeft + dx, padView.cursorStartTop + dy,
                -padView.getMouseCursorPadding());

        // The first drag after a hold (pending, not yet moved) shows the pressed image and sends a
        // press (3). Later drags while pending send action 6. Without a pending hold, every drag
        // sends action 5.
        if (!padView.cursorReleasePending || padView.cursorMoved)
            if (padView.cursorReleasePending) {
                MousePadView.onCursorCancel(padView);
            }
            else {
                padView.onDrag();
            }
        else {
            padView.cursorImage.setImageResource(R.drawable.mouse_cursor_pressed);
            MousePadView.onCursorPress(padView);
        }

        // Set after the checks, so the first drag of a gesture is recognised as the first.
        padView.cursorMoved = true;
    }

    @Override
    public void onLongPress() {
        MousePadView.showClickAnimation(padView);
        padView.animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                padView.container.removeView(padView.animationView);
                // Only a finger that is still held and has not moved arms the press. Otherwise the
                // animation reference stays for onUp or onDrag to cancel.
                if (padView.cursorPressed && !padView.cursorMoved) {
                    padView.cursorImage.setImageResource(R.drawable.mouse_cursor_hold);
                    padView.cursorReleasePending = true;
                    padView.animation = null;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
}
