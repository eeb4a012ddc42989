package unnamed;

import android.content.DialogInterface;

/**
 * A dismiss listener whose callback has no effect.
 */
public final class DialogDismissListener implements DialogInterface.OnDismissListener {
	@Override
	public final void onDismiss(DialogInterface dialog) {
		// no-op
		int i = PuffinAlertDialogBuilder.DEFAULT_RESULT;
	}

	public DialogDismissListener() {
	}
}
