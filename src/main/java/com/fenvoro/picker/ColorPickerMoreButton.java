/*
 * A Button that outlines itself with a one-pixel white rectangle, drawn under its normal content.
 * Each constructor builds the paint once.
 */
package com.fenvoro.picker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

public class ColorPickerMoreButton extends Button {
    public Paint paint;

    public ColorPickerMoreButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public ColorPickerMoreButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    public final void initPaint() {
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(1.0f);
        paint.setAntiAlias(false);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // The half-pixel offsets put the non-antialiased one-pixel stroke on whole pixel rows.
        // Drawing before super puts the button's own content on top of the border.
        canvas.drawRect(0.5f, 0.5f, getWidth() - 1.5f, getHeight() - 1.5f, paint);
        super.onDraw(canvas);
    }
}
