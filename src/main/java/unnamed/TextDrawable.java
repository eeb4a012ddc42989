/*
 * Draws a single string as a Drawable sized to its text. applyAttributes reads the text, color
 * list, size and mirroring from styled attributes and picks the paint color for the current state.
 * It then measures the text into bounds, pads them to at least the text size in each direction,
 * and uses them as the drawable's bounds and intrinsic size. draw paints the text offset so those
 * bounds start at the origin, flipping it in right-to-left layouts when mirroring is on.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.LayoutDirection;

import java.lang.reflect.Method;

public final class TextDrawable extends Drawable {

    public static final int NO_FLAGS = 0;
    public TextPaint paint;
    /**
     * Text measure rectangle relative to the baseline origin; it also gives the intrinsic width
     * and height.
     */
    public Rect bounds;
    public String text;
    public float textSize;
    public ColorStateList textColors;
    public boolean mirrored;

    public TextDrawable() {
        this.text = "";
        this.paint = new TextPaint();
        this.bounds = new Rect();
    }

    public void applyAttributes(Context context, AttributeSet attrs) {
        // The attribute indices below follow the order of ErrorReporter.textDrawableAttrs.
        TypedArray array = context.obtainStyledAttributes(attrs, ErrorReporter.textDrawableAttrs);
        if (array == null)
            return;

        try {
            this.text = array.getString(0);
            if (this.text == null)
                this.text = "";
            this.textColors = array.getColorStateList(1);
            if (this.textColors == null)
                this.textColors = ColorStateList.valueOf(Color.TRANSPARENT);
            // Defaults to 9 pixels when the attribute is absent.
            this.textSize = array.getDimension(2, 9.0f);
            this.mirrored = array.getBoolean(3, false);
            array.getBoolean(4, false);
        } finally {
            array.recycle();
        }

        // Sets the paint color for the current state before measuring; textColors is non-null by
        // this point.
        onStateChange(getState());
        if (Float.compare(paint.getTextSize(), textSize) != 0) {
            paint.setTextSize(textSize);
        }
        paint.getTextBounds(text, 0, text.length(), bounds);
        // Example: size 9 and a measured width of 4 give a pad of 5, so left moves by 2 and right
        // by 3, making the width exactly 9; height is padded the same way.
        int minSize = (int) textSize;
        if (minSize > bounds.width()) {
            int widthPad = minSize - bounds.width();
            bounds.left -= widthPad / 2;
            bounds.right += widthPad - (widthPad / 2);
        }
        if (minSize > bounds.height()) {
            int heightPad = minSize - bounds.height();
            bounds.top -= heightPad / 2;
            bounds.bottom += heightPad - (heightPad / 2);
        }
        setBounds(bounds);
        invalidateSelf();
    }

    @Override
    public void onBoundsChange(Rect bounds) {
    }

    @Override
    public void draw(Canvas canvas) {
        boolean isMirrored = false;
        if (this.mirrored) {
            // Stays 0, meaning left-to-right, when the method is missing or the call fails.
            int layoutDirection = 0;
            Method method = LayoutDirectionMethod.method;
            if (method != null) {
                try {
                    Object result = method.invoke(this);
                    if (result instanceof Integer) {
                        layoutDirection = (Integer) result;
                    }
                } catch (Throwable e) {
                    // Ignore and assume not RTL
                }
            }
            isMirrored = layoutDirection == LayoutDirection.RTL;
        }
        if (isMirrored) {
            canvas.save();
            // Translating by the width and then scaling x by -1 mirrors the text within the same
            // box.
            canvas.translate(bounds.right - bounds.left, 0);
            canvas.scale(-1, 1);
        }
        // bounds.top is usually negative above the baseline, so this moves the measured box's
        // top-left corner to the canvas origin.
        canvas.drawText(text, -bounds.left, -bounds.top, paint);
        if (isMirrored) {
            canvas.restore();
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public boolean isAutoMirrored() {
        return mirrored;
    }

    @Override
    public void setAutoMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getIntrinsicHeight() {
        return bounds.height();
    }

    @Override
    public int getIntrinsicWidth() {
        return bounds.width();
    }

    @Override
    public boolean isStateful() {
        return textColors.isStateful();
    }

    @Override
    public boolean onStateChange(int[] state) {
        boolean changed = false;
        // Fill color
        final int newColor = textColors.getColorForState(state, textColors.getDefaultColor());
        if (paint.getColor() != newColor) {
            changed = true;
            paint.setColor(newColor);
        }

        return changed;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static final class LayoutDirectionMethod {
        public static Method method;

        static {
            try {
                method = Drawable.class.getDeclaredMethod("getLayoutDirection");
            } catch (Throwable e) {
            }
        }
    }
}
