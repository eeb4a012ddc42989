package unnamed;

import android.content.DialogInterface;

/**
 * Back or outside tap on the colour dialog: hands the starting colour back to the page.
 */
public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final ColorPickerDialog dialog;

    public DialogCancelListener(ColorPickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCancel(DialogInterface d) {
        // Back or an outside tap ends here, not in a button listener, and the page still gets the
        // starting colour.
        dialog.listener.onColorSelected(dialog.initialColor);
    }
}
