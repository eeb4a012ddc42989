/*
 * Links a wheel view to its pad, so TrackpadWheelView can reach the pad's cursor bounds and
 * callback.
 */
package com.fenvoro.mousepad;

public final class MousePadWheelListener extends TrackpadWheelView.WheelCallback {
    public final MousePadView padView;

    public MousePadWheelListener(MousePadView padView) {
        this.padView = padView;
    }
}
