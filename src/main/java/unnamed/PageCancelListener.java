/*
 * Turns a dialog cancel into a call on a PuffinPage that carries the dialog's key, false and an
 * empty string.
 */
package unnamed;

import android.content.DialogInterface;

import com.fenvoro.lemonade.PuffinPage;

public final class PageCancelListener implements DialogInterface.OnCancelListener {
    public final PuffinPage page;
    public final String key;

    public PageCancelListener(PuffinPage page, String key) {
        this.page = page;
        this.key = key;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Cancelling the dialog answers it as declined.
        this.page.v(this.key, false, "");
    }
}
