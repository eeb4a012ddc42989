package unnamed;

import com.fenvoro.lemonade.BrowserClient;
import com.fenvoro.lemonade.PuffinPage;

/**
 * A task the client posts for a page's web message; it acts on the active page, if any.
 */
public abstract class ActivePageTask implements Runnable {
    public final int kind;
    public final BrowserClient client;

    public ActivePageTask(int kind, BrowserClient client) {
        this.kind = kind;
        this.client = client;
    }

    @Override
    public final void run() {
        // Read when the task runs, not when it is posted, so it acts on whichever page is active
        // then.
        PuffinPage page = PuffinPage.activePage;
        if (page != null) {
            // With no active page the task does nothing.
            run(page);
        }
    }

    protected abstract void run(PuffinPage page);
}
