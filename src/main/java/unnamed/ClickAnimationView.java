package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.fenvoro.lemonade.LemonUtilities;
import com.fenvoro.puffinChatGPT.R;

/**
 * The mouse pad's long-press ring: a circle of the given size drawn as an arc that closes as the
 * progress goes from 0 to 1.
 */
public final class ClickAnimationView extends View {
    public final RectF ring;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 0 draws nothing and 1 closes the ring.
     */
    public float progress = 0;

    public ClickAnimationView(Context context, int width, int height) {
        super(context);
        int stroke = LemonUtilities.getDimenPixelSize(R.dimen.mouse_animation_stroke_size);
        // The stroke is centred on the circle's edge, so half of it lies on each side.
        ring = new RectF(stroke / 2f, stroke / 2f, width + stroke / 2f, height + stroke / 2f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.WHITE);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        // Without a redraw, the new sweep would not show.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Starts at -90 degrees (12 o'clock) and sweeps clockwise; progress 0.5 draws 180 degrees,
        // a half circle.
        canvas.drawArc(ring, -90, 360 * progress, false, paint);
    }
}
