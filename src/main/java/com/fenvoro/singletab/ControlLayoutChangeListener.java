/*
 * Re-lays out the mouse pad to fit the target's control container whenever the watched view
 * changes width or height. A null mouse pad is skipped. The new size comes from
 * mControlContainerView, not from the bounds passed to the callback.
 */
package com.fenvoro.singletab;

import android.view.View;

import com.fenvoro.mousepad.MousePadView;

/**
 * Resizes the mouse pad when the control container changes size.
 */
public final class ControlLayoutChangeListener implements View.OnLayoutChangeListener {
    public final FlashTheaterSingleTabMainView target;

    public ControlLayoutChangeListener(FlashTheaterSingleTabMainView view) {
        target = view;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // A pure move keeps the size and returns early: old 0..100 and new 10..110 both give a
        // width of 100, so no relayout happens.
        if (right - left == oldRight - oldLeft && bottom - top == oldBottom - oldTop) {
            return;
        }
        MousePadView mousePad = target.mousePadView;
        if (mousePad != null) {
            mousePad.layoutViews(target.mControlContainerView.getWidth(), target.mControlContainerView.getHeight());
        }
    }
}
