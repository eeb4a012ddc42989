/*
 * Sets up one slider row: its label text, a SeekBar with the given maximum, and a left-to-right
 * gradient used as the bar's progress drawable. setGradient then recolours the track in place.
 */
package unnamed;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenvoro.puffinChatGPT.R;

/**
 * One labelled slider of the advanced picker; its track shows a gradient.
 */
public final class ColorSlider {
    public final View view;
    public final SeekBar seekBar;
    public final GradientDrawable gradient;

    public ColorSlider(View view, int nameResId, int max, SeekBar.OnSeekBarChangeListener listener) {
        this.view = view;
        ((TextView) view.findViewById(R.id.text)).setText(nameResId);
        // The colours stay unset until setGradient is called.
        gradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, null);
        seekBar = view.findViewById(R.id.seek_bar);
        seekBar.setOnSeekBarChangeListener(listener);
        seekBar.setMax(max);
        // The same drawable object is kept in the gradient field, so later setColors calls change
        // what the bar draws.
        seekBar.setProgressDrawable(gradient);
    }

    public void setGradient(int[] colors) {
        gradient.setColors(colors);
    }
}
