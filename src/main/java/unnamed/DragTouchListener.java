/*
 * Touch handler for DraggableView. A press records the raw touch point and the current left and
 * bottom margins and dims the view. Movement past the slop starts a drag locked to one axis. A
 * release without a drag toggles the left margin between 0 and -leftOffset with a 200 ms
 * SnapBackAnimation. Returning true consumes every event, so the whole gesture stays with this
 * view.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

public final class DragTouchListener implements View.OnTouchListener {
    public final DraggableView draggableView;

    public DragTouchListener(DraggableView draggableView) {
        this.draggableView = draggableView;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        boolean vertical = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Cleared at each press so the previous gesture's drag state does not carry over.
                this.draggableView.dragging = false;
                this.draggableView.touchStart.set(event.getRawX(), event.getRawY());
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) this.draggableView.getLayoutParams();
                // Margins are saved at press time, together with touchStart, before any movement
                // changes them.
                this.draggableView.startMargins.set(params.leftMargin, params.bottomMargin);
                this.draggableView.setAlpha(0.3f);
                break;
            case MotionEvent.ACTION_UP:
                if (!this.draggableView.dragging) {
                    ViewGroup.MarginLayoutParams params2 = (ViewGroup.MarginLayoutParams) this.draggableView.getLayoutParams();
                    int oldLeftMargin = params2.leftMargin;
                    // Toggle between two positions; for example, with leftOffset 120 a margin of
                    // -120 targets 0, and a margin of 0 targets -120.
                    int newLeftMargin = oldLeftMargin == (-this.draggableView.leftOffset) ? 0 : -this.draggableView.leftOffset;
                    this.draggableView.setLayoutParams(params2);
                    Animation animation = new SnapBackAnimation(this.draggableView, oldLeftMargin, newLeftMargin);
                    animation.setDuration(200L);
                    this.draggableView.startAnimation(animation);
                }
                // Full opacity is restored on every release, whether or not a drag took place.
                this.draggableView.setAlpha(1.0f);
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaX = event.getRawX() - this.draggableView.touchStart.x;
                float deltaY = event.getRawY() - this.draggableView.touchStart.y;
                // The squared distance is compared with touchSlop directly; with touchSlop 64, a
                // move of 6 px on each axis gives 36 + 36 = 72, which starts the drag.
                if (!this.draggableView.dragging && ((deltaX * deltaX) + (deltaY * deltaY)) - this.draggableView.touchSlop > 0.0f) {
                    // The axis is fixed for the rest of the gesture. vertical is set when
                    // |deltaY| >= |deltaX|, and then the view moves only along Y.
                    if (Math.abs(deltaY) >= Math.abs(deltaX)) {
                        vertical = true;
                    }
                    this.draggableView.vertical = vertical;
                    this.draggableView.dragging = true;
                }
                if (this.draggableView.dragging) {
                    if (this.draggableView.vertical) {
                        // Deltas are measured from touchStart at press time, so each move passes
                        // the total displacement since the press, not the step since the last
                        // event.
                        DraggableView.moveBy(this.draggableView, 0.0f, deltaY);
                    } else {
                        DraggableView.moveBy(this.draggableView, deltaX, 0.0f);
                    }
                }
                break;
        }
        return true;
    }
}
