package unnamed;

import com.fenvoro.lemonade.BrowserClient;
import com.fenvoro.lemonade.PuffinPage;

/**
 * A page's "ShowKeyboard" message: the keyboard overlay opens over the active page.
 */
public final class ShowKeyboardTask implements Runnable {
    public final int kind;
    public final BrowserClient client;

    public ShowKeyboardTask(int kind, BrowserClient client) {
        this.kind = kind;
        this.client = client;
    }

    @Override
    public final void run() {
        PuffinPage page = PuffinPage.activePage;
        if (page == null) {
            return;
        }
        page.pageContainer.showInput(page, true);
    }
}
