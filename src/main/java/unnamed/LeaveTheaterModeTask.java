package unnamed;


import com.fenvoro.lemonade.BrowserClient;
import com.fenvoro.lemonade.PuffinPage;

/**
 * A page's "LeaveTheaterMode" message: the active page leaves fullscreen.
 */
public final class LeaveTheaterModeTask implements Runnable {
    public final int kind;
    public final BrowserClient client;

    public LeaveTheaterModeTask(int kind, BrowserClient client) {
        this.kind = kind;
        this.client = client;
    }

    @Override
    public final void run() {
        PuffinPage page = PuffinPage.activePage;
        if (page == null) {
            return;
        }
        if (page.fullscreen) {
            page.fullscreen = false;
            page.exf();
        }
    }
}
