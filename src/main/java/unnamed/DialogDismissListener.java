package unnamed;

import android.content.DialogInterface;

/**
 * A dismiss listener; built with a WebViewDialogLayout it dismisses that layout too, so its
 * listener hears of the dialog closing. Without one its callback has no effect.
 */
public final class DialogDismissListener implements DialogInterface.OnDismissListener {
	public WebViewDialogLayout layout;

	@Override
	public final void onDismiss(DialogInterface dialog) {
		if (layout != null) {
			layout.dismiss();
		}
	}

	public DialogDismissListener() {
	}

	public DialogDismissListener(WebViewDialogLayout layout) {
		this.layout = layout;
	}
}
