package unnamed;

import android.graphics.Rect;

import com.fenvoro.lemonade.BrowserClient;
import com.fenvoro.lemonade.PuffinPage;

/**
 * A page's "EnterTheaterMode" message: the active page's plugin element goes fullscreen, as the theater button does.
 */
public final class EnterTheaterModeTask implements Runnable {
    public final int kind;
    public final BrowserClient client;

    public EnterTheaterModeTask(int kind, BrowserClient client) {
        this.kind = kind;
        this.client = client;
    }

    @Override
    public final void run() {
        PuffinPage page = PuffinPage.activePage;
        if (page == null) {
            return;
        }
        long elementId = page.esfiv(new Rect());
        if (elementId != 0L) {
            page.etf(elementId);
        }
    }
}
