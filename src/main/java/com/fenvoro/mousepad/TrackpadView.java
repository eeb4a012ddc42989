/*
 * Classifies touches on the trackpad image into taps, cursor moves, drop drags and scroll ends,
 * and reports them to a MousePadTrackpadListener; callback must be that type, or the casts throw.
 * mode 0 means undecided, 2 moves the cursor, and 1 is drop mode. A multi-finger move enters drop
 * mode, and so does the long-press animation ending. Deltas are measured from the previous event,
 * whose pointer count and position are stored at the end of each call.
 */
package com.fenvoro.mousepad;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

class TrackpadView extends ImageView {

    public static class TrackpadCallback {
    }

    public float downX, downY;
    public float lastX, lastY;
    public long downTime;
    public int pointerCount;
    public boolean scrolling;
    public boolean tapPending = true;
    public int mode = 0;
    public Handler handler = new Handler();
    public Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            ((MousePadTrackpadListener) callback).onLongPress();
        }
    };
    public TrackpadCallback callback;

    public TrackpadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();

        // if there are multiple fingers, force set to scrolling mode
        if (ev.getPointerCount() > 1 && !scrolling) {
            scrolling = true;
            tapPending = false;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mode = 0;
                downX = lastX = ev.getX();
                downY = lastY = ev.getY();
                downTime = ev.getEventTime();
                scrolling = false;
                handler.postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                // Measured from the down point against 10 px. For example, moving from the down
                // point by (6, 8) gives exactly 10, still undecided; (7, 8) gives about 10.6,
                // which decides the mode and removes the long press.
                float maxDistance = 10;
                if (Math.sqrt((ev.getX() - downX) * (ev.getX() - downX) + (ev.getY() - downY) * (ev.getY() - downY)) > maxDistance) {
                    if (scrolling) {
                        if (ev.getPointerCount() > 1) {
                            mode = 1;
                        }
                    }
                    else {
                        mode = 2;
                    }
                    handler.removeCallbacks(longPressRunnable);
                }

                // Moves are applied only when the finger count matches the previous event, so the
                // event where a finger is added or lifted reports no jump.
                if (pointerCount == ev.getPointerCount()) {
                    if (mode == 2) {
                        ((MousePadTrackpadListener) callback).onDrag(ev.getX() - lastX, ev.getY() - lastY);
                    }
                    else if (mode == 1) {
                        if (!tapPending) {
                            tapPending = true;
                            ((MousePadTrackpadListener) callback).onDropStart();
                        }
                        ((MousePadTrackpadListener) callback).onDropMove(ev.getX() - lastX, ev.getY() - lastY);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(longPressRunnable);
                // On lift or cancel, drop mode sends a release and other scrolling gestures send a
                // scroll end. A gesture without scrolling counts as a tap unless it moved the
                // cursor (mode 2) or lasted 1500 ms or more.
                if (scrolling) {
                    if (mode == 1) {
                        ((MousePadTrackpadListener) callback).onDropEnd();
                    }
                    else {
                        ((MousePadTrackpadListener) callback).onScrollEnd();
                    }
                }
                else {
                    if (mode != 2 && ev.getEventTime() - downTime < 1500) {
                        ((MousePadTrackpadListener) callback).onTap();
                    }
                }
        }

        // Recorded for every event, including down and up, so the next move's deltas and
        // pointer-count check compare against this one.
        pointerCount = ev.getPointerCount();
        lastX = ev.getX();
        lastY = ev.getY();
        return true;
    }
}
