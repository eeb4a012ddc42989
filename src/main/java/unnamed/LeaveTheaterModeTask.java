/*
 * Handles a page's message by taking the page that ActivePageTask passes to run out of fullscreen.
 */
package unnamed;

import com.fenvoro.lemonade.BrowserClient;
import com.fenvoro.lemonade.PuffinPage;

/**
 * A page's "LeaveTheaterMode" message: the active page leaves fullscreen.
 */
public final class LeaveTheaterModeTask extends ActivePageTask {
    public LeaveTheaterModeTask(int kind, BrowserClient client) {
        super(kind, client);
    }

    @Override
    protected final void run(PuffinPage page) {
        // Checked first, so a page that is already out of fullscreen is left alone and exf() is
        // not called again.
        if (page.fullscreen) {
            page.fullscreen = false;
            page.exf();
        }
    }
}
