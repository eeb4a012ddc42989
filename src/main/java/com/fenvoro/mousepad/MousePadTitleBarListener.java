/*
 * Moves the whole pad by dragging its title bar. onDown stores the pad's position in the shared
 * cursorStart fields. Each drag places the pad at that start plus the total offset, kept 4 dp
 * inside this view's edges.
 */
package com.fenvoro.mousepad;

import com.fenvoro.lemonade.LemonUtilities;

public final class MousePadTitleBarListener extends MouseMovableView.MouseMovableCallback {
    public final MousePadView padView;

    public MousePadTitleBarListener(MousePadView padView) {
        this.padView = padView;
    }

    @Override
    public void onDown() {
        padView.cursorStartLeft = padView.padRoot.getLeft();
        padView.cursorStartTop = padView.padRoot.getTop();
    }

    @Override
    public void onDrag(float dx, float dy) {
        float left = padView.cursorStartLeft + dx;
        float top = padView.cursorStartTop + dy;
        padView.moveViewWithin(
                padView.padRoot, left, top, (int) LemonUtilities.dpToPx(4));
    }
}
