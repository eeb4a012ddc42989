/*
 * Lays a flat array of color swatches out as list rows of four cells each. getView builds or
 * reuses a horizontal row of four equal-width views. Each cell is filled from the swatch at
 * position × 4 + its index, and cells past the end are hidden. A click on a filled cell passes
 * that swatch's color on through the listener.
 */
package com.fenvoro.picker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.fenvoro.puffinChatGPT.R;

import unnamed.ColorSwatch;

public final class ColorSwatchAdapter extends BaseAdapter implements View.OnClickListener {
    public SwatchSelectionListener listener;
    public ColorSwatch[] colors;
    public Context context;

    public ColorSwatchAdapter(Context ctx, ColorSwatch[] swatches) {
        context = ctx;
        colors = swatches;
    }

    @Override
    public final int getCount() {
        // Ceiling division by four: 9 swatches give (9+3)/4 = 3 rows, 8 give 2, and an empty array
        // gives 0.
        return ((colors.length + 4) - 1) / 4;
    }

    @Override
    public final Object getItem(int position) {
        // A row holds up to four swatches, so there is no single item to return.
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout view;
        // A recycled LinearLayout is assumed to be a row built here, with four children carrying
        // the layered background and its swatch layer.
        if (convertView == null || !(convertView instanceof LinearLayout)) {
            view = new LinearLayout(context);
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
            view.setOrientation(LinearLayout.HORIZONTAL);
            view.setBackgroundColor(Color.WHITE);
            int height = context.getResources().getDimensionPixelOffset(R.dimen.color_button_height);
            for (int i = 0; i < 4; i++) {
                View v = new View(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, height, 1.0f);
                // The negative start margin on every cell, plus the end margin on the last, makes
                // neighbouring cells overlap by one pixel and lets the outer cells reach one pixel
                // past the row's edges.
                params.setMarginStart(-1);
                if (i == 3) {
                    params.setMarginEnd(-1);
                }
                v.setLayoutParams(params);
                v.setBackgroundResource(R.drawable.color_button_background);
                view.addView(v);
            }
        } else {
            view = (LinearLayout)convertView;
        }
        for (int i = 0; i < 4; i++) {
            View v = view.getChildAt(i);
            int colorIdx = position * 4 + i;
            // Cells past the end of the array lose their tag and description and become INVISIBLE,
            // so they keep their width. With 9 swatches, the last three cells of row 2 are hidden
            // this way.
            if (colorIdx >= colors.length) {
                v.setTag(null);
                v.setContentDescription(null);
                v.setVisibility(View.INVISIBLE);
            } else {
                // The tag holds the swatch so onClick can find it, and a cleared tag makes a click
                // on that cell do nothing.
                v.setTag(colors[colorIdx]);
                v.setVisibility(View.VISIBLE);
                ColorSwatch swatch = colors[colorIdx];
                LayerDrawable bg = (LayerDrawable)v.getBackground();
                GradientDrawable swatchGrad = (GradientDrawable)bg.findDrawableByLayerId(R.id.color_button_swatch);
                swatchGrad.setColor(swatch.color);
                String description = swatch.contentDescription;
                if (TextUtils.isEmpty(description)) {
                    // With no description, the hex color is read out without alpha, so 0xFF336699
                    // becomes #336699.
                    description = String.format("#%06X", swatch.color & 0xFFFFFF);
                }
                v.setContentDescription(description);
                v.setOnClickListener(this);
            }
        }
        return view;
    }

    @Override
    public final void onClick(View view) {
        if (listener == null) {
            return;
        }
        // getView set this tag, and null marks an empty cell.
        ColorSwatch swatch = (ColorSwatch) view.getTag();
        if (swatch == null) {
            return;
        }
        ((ColorPickerSimple) listener).colorChangeListener.onColorChanged(swatch.color);
    }

    public interface SwatchSelectionListener {
    }
}
