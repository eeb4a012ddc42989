/*
 * A plain view that draws a fixed-size, translucent grey circle at its centre as touch feedback.
 * Its main-thread handler is what RippleAnimationListener posts the view's removal through.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * A translucent circle drawn where the user touched; the touch_visual_feedback animation fades it.
 */
public final class TouchRippleView extends View {
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final int radius;

    public TouchRippleView(Context context) {
        super(context);
        // The radius is 24 dp in pixels, for example 72 at density 3.
        radius = Math.round(24 * context.getResources().getDisplayMetrics().density);
        // The top byte 0x66 is the alpha, about 40% opacity.
        paint.setColor(0x66808080);
    }

    public int getRadius() {
        return radius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The circle is centred whatever the view's size, so the view must be at least twice the
        // radius across to show it whole.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }
}
