/*
 * Holds the simple picker's swatch table as two parallel arrays: the colours, and their string
 * labels in the same order. It also keeps the colorChangeListener field. Both constructors only
 * pass through to ListView.
 */
package com.fenvoro.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.fenvoro.puffinChatGPT.R;

import unnamed.OnColorChangedListener;

/**
 * The colour dialog's grid of eight swatches; a tap reports the swatch colour.
 */
public class ColorPickerSimple extends ListView implements ColorSwatchAdapter.SwatchSelectionListener {
    /**
     * These are ARGB values with full alpha. Each entry lines up with the label at the same index
     * in colorLabels, so both arrays must keep their eight entries in the same order.
     */
    public static final int[] colors = {0xFFFF0000, 0xFF00FFFF, 0xFF0000FF, 0xFF00FF00, 0xFFFF00FF, 0xFFFFFF00, 0xFF000000, 0xFFFFFFFF};
    public static final int[] colorLabels = {R.string.color_picker_button_red, R.string.color_picker_button_cyan, R.string.color_picker_button_blue,
            R.string.color_picker_button_green, R.string.color_picker_button_magenta, R.string.color_picker_button_yellow,
            R.string.color_picker_button_black, R.string.color_picker_button_white};
    public OnColorChangedListener colorChangeListener;

    /**
     * Inflating this view from XML needs the (Context, AttributeSet) constructor.
     */
    public ColorPickerSimple(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorPickerSimple(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
