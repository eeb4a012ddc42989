package unnamed;

import android.content.DialogInterface;

import com.fenvoro.lemonade.PuffinPage;

public final class PageCancelListener implements DialogInterface.OnCancelListener {
    public final PuffinPage page;
    public final String simpleHost;

    public PageCancelListener(PuffinPage page, String simpleHost) {
        this.page = page;
        this.simpleHost = simpleHost;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Cancelling the dialog answers it as declined.
        this.page.v(this.simpleHost, false, "");
    }
}
