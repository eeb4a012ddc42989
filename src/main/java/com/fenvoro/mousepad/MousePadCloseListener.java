/*
 * Closes the mouse pad on click: it hides the pad through the main view and posts a mouse-mode-off
 * event. The pad's callback must be a MousePadCallback, or the cast throws.
 */
package com.fenvoro.mousepad;

import android.view.View;

import unnamed.MousePadCallback;
import unnamed.MouseModeEvent;

public final class MousePadCloseListener implements View.OnClickListener {
    public final MousePadView padView;

    public MousePadCloseListener(MousePadView padView) {
        this.padView = padView;
    }

    @Override
    public void onClick(View v) {
        MousePadCallback callback = (MousePadCallback) padView.callback;
        callback.mainView.hideMousePad();
        callback.eventBus.post(new MouseModeEvent(false));
    }
}
