/*
 * Switches a ColorPickerDialog from its simple swatch view to the advanced picker. The advanced
 * picker starts from the dialog's current colour and reports its changes back to the dialog.
 */
package unnamed;

import android.view.View;

import com.fenvoro.puffinChatGPT.R;

/**
 * The colour dialog's "more" button: swaps the swatch grid for the HSV sliders.
 */
public final class MoreColorsListener implements View.OnClickListener {
    public final ColorPickerDialog dialog;

    public MoreColorsListener(ColorPickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View button) {
        // The button hides itself as well, and this listener never shows it or the swatches again.
        button.setVisibility(View.GONE);
        dialog.findViewById(R.id.color_picker_simple).setVisibility(View.GONE);
        dialog.advancedPicker.setVisibility(View.VISIBLE);
        dialog.advancedPicker.setListener(dialog);
        dialog.advancedPicker.setColor(dialog.currentColor);
    }
}
