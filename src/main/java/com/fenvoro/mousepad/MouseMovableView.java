/*
 * Turns single-pointer touch gestures on this frame layout into callbacks: down, drag offsets
 * measured from the down point, up, and a delayed long press. A down posts the long-press
 * runnable. Moving beyond the system touch slop removes that post and switches to drag mode, and
 * each later move reports the total offset from the down point. callback must be set before
 * touches arrive, since down and up call it with no null check.
 */
package com.fenvoro.mousepad;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

class MouseMovableView extends FrameLayout {

    public Handler handler = new Handler();
    public Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            callback.onLongPress();
        }
    };

    public float downX, downY;
    public boolean dragging;

    public static class MouseMovableCallback {
        public void onDown() {
        }

        public void onUp() {
        }

        public void onDrag(float dx, float dy) {
        }

        public void onLongPress() {
        }
    }

    public MouseMovableCallback callback;

    public MouseMovableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {

        // Raw screen coordinates keep dx and dy measured from a fixed origin, even though the
        // listeners move this view while it is dragged.
        float x = ev.getRawX(), y = ev.getRawY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                downX = x;
                downY = y;
                callback.onDown();
                // Long press fires only if no drag, lift or cancel removes this post within the
                // system timeout.
                handler.postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = x - downX, dy = y - downY;
                // The move that crosses the slop only enters drag mode; onDrag is first called on
                // the next move.
                if (!dragging) {
                    float slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                    // Squared comparison avoids a square root; for a slop of 8 px, a move of (6,
                    // 6) gives 72, which is over 64, so it starts a drag.
                    if ((dx * dx + dy * dy) > slop * slop) {
                        handler.removeCallbacks(longPressRunnable);
                        dragging = true;
                    }
                }
                else {
                    // dx and dy are totals since the down, not per-event steps. Listeners add them
                    // to the start position they saved in onDown.
                    callback.onDrag(dx, dy);
                }
                break;
            case MotionEvent.ACTION_UP:
                handler.removeCallbacks(longPressRunnable);
                callback.onUp();
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel only stops the long press and sends no onUp, so listeners keep whatever
                // state onDown set.
                handler.removeCallbacks(longPressRunnable);
                break;
            default:
                break;
        }
        // Returning true claims every touch stream, so the later move and up events keep arriving
        // here.
        return true;
    }
}
