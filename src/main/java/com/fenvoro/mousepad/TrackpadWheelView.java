/*
 * Draws a wheel that swaps between two tiled images on each move and turns finger strokes into
 * wheel events sent through the pad's callback. Coordinates are divided by ten. A down sends event
 * 8 with zero delta. Moves build up a delta from an anchor point and send event 9 when the stroke
 * is flushed. A lift or cancel sends 10. callback must be a MousePadWheelListener, since
 * dispatchWheel casts it to reach the pad view.
 */
package com.fenvoro.mousepad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.fenvoro.lemonade.LemonUtilities;
import com.fenvoro.puffinChatGPT.R;

import androidx.core.content.res.ResourcesCompat;

class TrackpadWheelView extends ImageView {
    public float lastWheelX, lastWheelY;

    public float deltaX, deltaY;
    public long lastTime;
    public boolean flipped;
    public BitmapDrawable wheelDrawable;
    public BitmapDrawable reverseWheelDrawable;

    public float prevX, prevY;

    public static class WheelCallback {
    }

    public WheelCallback callback;


    public TrackpadWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);

        Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.mouse_pad_wheel, null);
        if (drawable != null) {
            Bitmap bitmap = LemonUtilities.drawableToBitmap(drawable);
            wheelDrawable = new BitmapDrawable(getResources(), bitmap);
            // REPEAT tiling makes the bitmap fill the clip bounds set in onDraw.
            wheelDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        }

        drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.mouse_pad_wheel_rev, null);
        if (drawable != null) {
            Bitmap bitmap = LemonUtilities.drawableToBitmap(drawable);
            reverseWheelDrawable = new BitmapDrawable(getResources(), bitmap);
            reverseWheelDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        }
    }

    public final void dispatchWheel(int eventType) {
        if (callback == null) {
            return;
        }
        MousePadView padView = ((MousePadWheelListener) callback).padView;
        int[] pos = new int[4];
        padView.getCursorBounds(pos);
        // The cursor shows the scrolling image while the wheel turns; a start carries no delta yet.
        padView.setMousePadScrolling(eventType != 10);
        padView.callback.onMouseWheel(eventType, pos, eventType == 8 ? 0 : deltaX, eventType == 8 ? 0 : deltaY);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // flipped toggles on every move, so the wheel appears to turn. Either drawable may be null
        // if its resource gave none, and then nothing is drawn.
        BitmapDrawable d = (flipped ? reverseWheelDrawable : wheelDrawable);
        if (d != null) {
            d.setBounds(canvas.getClipBounds());
            d.draw(canvas);
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        // Multi-finger touches are consumed with no effect and leave prevX and prevY unchanged.
        if (ev.getPointerCount() > 1) {
            return true;
        }

        // Dividing by ten coarsens movement; a 35 px finger move becomes 3.5 units of delta.
        float x = ev.getX() / 10;
        float y = ev.getY() / 10;
        long time = ev.getEventTime();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastWheelX = x;
                lastWheelY = y;
                lastTime = time;
                dispatchWheel(8);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = lastWheelX - x;
                float dy = lastWheelY - y;
                // dx is the offset from the anchor to the current point. While it grows within 100
                // ms, it only becomes the pending delta. Otherwise the pending delta is sent as
                // event 9, the anchor moves to the previous point and a new delta begins. For
                // example, with the anchor at 50, moves to 48 and 46 give a delta of 4. Moving
                // back to 47 gives 3, which is smaller, so 4 is sent, the anchor becomes 46 and
                // the delta becomes -1.
                if (time - lastTime > 100 ||
                        Math.abs(dx) < Math.abs(deltaX) || Math.abs(dy) < Math.abs(deltaY)) {
                    dispatchWheel(9);
                    deltaX = prevX - x;
                    deltaY = prevY - y;
                    lastWheelX = prevX;
                    lastWheelY = prevY;
                    lastTime = time;
                }
                else {
                    deltaX = dx;
                    deltaY = dy;
                }
                flipped = !flipped;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dispatchWheel(10);
                break;
        }

        // The previous event's point, used as the new anchor when a move sends its delta.
        prevX = x;
        prevY = y;
        return true;
    }
}
