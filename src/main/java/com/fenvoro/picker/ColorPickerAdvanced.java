/*
 * Builds a vertical stack of three sliders for hue, saturation and value, and keeps them in step
 * with one HSV triple and a packed color. Changes made in code go through setColor, which turns
 * the color into hsv and pushes that into the seek bars and their gradients. User drags come back
 * through onProgressChanged, which rebuilds hsv from all three bars, recomputes color and notifies
 * the listener. The hsv array is the state both paths share, and every gradient is drawn from it.
 */
package com.fenvoro.picker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.fenvoro.puffinChatGPT.R;

import unnamed.OnColorChangedListener;
import unnamed.ColorSlider;

public class ColorPickerAdvanced extends LinearLayout implements SeekBar.OnSeekBarChangeListener {
    /**
     * Packed ARGB color, written only by setColor or a user drag, so it stays 0 until one of them
     * runs even though the bars start at zero.
     */
    public int color;
    public OnColorChangedListener listener;
    /**
     * Hue in degrees from 0 to 360, and saturation and value as fractions from 0 to 1, as
     * android.graphics.Color expects. The array reference never changes; only its contents do.
     */
    public final float[] hsv = new float[3];
    public ColorSlider hueSlider;
    public ColorSlider saturationSlider;
    public ColorSlider valueSlider;

    public ColorPickerAdvanced(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public ColorPickerAdvanced(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public void setListener(OnColorChangedListener list) {
        listener = list;
    }

    /**
     * Inflates one slider row with no parent and appends it, so the order of calls decides the
     * order of rows. The given listener receives that row's seek bar events.
     */
    public final ColorSlider createComponent(int nameResId, int max, SeekBar.OnSeekBarChangeListener listener) {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.color_picker_advanced_component, null);
        addView(view);
        return new ColorSlider(view, nameResId, max, listener);
    }

    public final void initViews() {
        setOrientation(VERTICAL);
        hueSlider = createComponent(R.string.color_picker_hue, 360, this);
        saturationSlider = createComponent(R.string.color_picker_saturation, 100, this);
        valueSlider = createComponent(R.string.color_picker_value, 100, this);
        // hsv is still all zeros here, so the first gradients are built from hue 0, saturation 0
        // and value 0.
        updateSeekBars();
    }

    public final void updateSeekBars() {
        // Saturation and value are scaled to the 0–100 bar range and clamped, so 0.456 rounds to
        // 46. Hue is truncated by the cast below, so 359.7 shows as 359.
        int s = Math.max(Math.min(Math.round(hsv[1] * 100), 100), 0);
        int v = Math.max(Math.min(Math.round(hsv[2] * 100), 100), 0);
        hueSlider.seekBar.setProgress((int) hsv[0]);
        saturationSlider.seekBar.setProgress(s);
        valueSlider.seekBar.setProgress(v);
        // Each gradient depends on the other two channels, so all three are redrawn after any
        // change.
        updateHueGradient();
        updateSaturationGradient();
        updateValueGradient();
    }

    public final void updateHueGradient() {
        final float[] baseHsv = new float[3];
        baseHsv[1] = hsv[1];
        baseHsv[2] = hsv[2];
        int[] gradientColors = new int[7];
        for (int i = 0; i < 7; ++i) {
            // Seven stops 60 degrees apart (0, 60, … 360) cover the full hue range at the current
            // saturation and value.
            baseHsv[0] = 60 * i;
            gradientColors[i] = Color.HSVToColor(baseHsv);
        }
        hueSlider.setGradient(gradientColors);
    }

    public final void updateSaturationGradient() {
        final float[] baseHsv = new float[3];
        baseHsv[0] = hsv[0];
        // Runs from saturation 0, a grey at this value, to saturation 1 at the current hue and
        // value.
        baseHsv[1] = 0;
        baseHsv[2] = hsv[2];
        int colorLine = Color.HSVToColor(baseHsv);
        baseHsv[1] = 1;
        int colorNode = Color.HSVToColor(baseHsv);
        saturationSlider.setGradient(new int[] {colorLine, colorNode});
    }

    public final void updateValueGradient() {
        final float[] baseHsv = new float[3];
        baseHsv[0] = hsv[0];
        baseHsv[1] = hsv[1];
        // Runs from value 0, which is black for any hue, to value 1 at the current hue and
        // saturation.
        baseHsv[2] = 0;
        int colorA = Color.HSVToColor(baseHsv);
        baseHsv[2] = 1;
        int colorB = Color.HSVToColor(baseHsv);
        valueSlider.setGradient(new int[] {colorA, colorB});
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // setProgress calls from updateSeekBars report fromUser as false, so updates made in code
        // neither rewrite hsv nor call the listener.
        if (fromUser) {
            // All three bars are read, not just the one that moved. For example, bars at 120, 50
            // and 100 give hsv 120, 0.5, 1.0, a pale green.
            hsv[0] = hueSlider.seekBar.getProgress();
            hsv[1] = saturationSlider.seekBar.getProgress() / 100.0f;
            hsv[2] = valueSlider.seekBar.getProgress() / 100.0f;
            color = Color.HSVToColor(hsv);
            // Only the gradients are redrawn here, because the bars already show the user's
            // position.
            updateHueGradient();
            updateSaturationGradient();
            updateValueGradient();
            if (listener != null) {
                listener.onColorChanged(getColor());
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {

    }

    public void setColor(int col) {
        color = col;
        // colorToHSV drops alpha, so a translucent color keeps its alpha in color but not in hsv.
        // The next drag then makes color opaque, because HSVToColor sets full alpha.
        Color.colorToHSV(col, hsv);
        updateSeekBars();
    }

    public int getColor() {
        return color;
    }
}
