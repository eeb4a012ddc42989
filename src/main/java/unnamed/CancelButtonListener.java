package unnamed;

import android.content.DialogInterface;

/**
 * The colour dialog's Cancel button: hands the starting colour back to the page.
 */
public final class CancelButtonListener implements DialogInterface.OnClickListener {
    public final ColorPickerDialog dialog;

    public CancelButtonListener(ColorPickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        // Cancel still gives the page a result: the colour the dialog started with.
        dialog.listener.onColorSelected(dialog.initialColor);
    }
}
