package unnamed;

import android.content.DialogInterface;

/**
 * The colour dialog's Set button: hands the current colour to the page.
 */
public final class SetButtonListener implements DialogInterface.OnClickListener {
    public final ColorPickerDialog dialog;

    public SetButtonListener(ColorPickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        // The colour current at the moment of the click is used. The arguments from the dialog
        // interface are ignored.
        dialog.listener.onColorSelected(dialog.currentColor);
    }
}
