package unnamed;


import com.fenvoro.lemonade.BrowserClient;
import com.fenvoro.lemonade.PuffinPage;

/**
 * A page's "HideKeyboard" message: the keyboard overlay over the active page closes.
 */
public final class HideKeyboardTask implements Runnable {
    public final int kind;
    public final BrowserClient client;

    public HideKeyboardTask(int kind, BrowserClient client) {
        this.kind = kind;
        this.client = client;
    }

    @Override
    public final void run() {
        PuffinPage page = PuffinPage.activePage;
        if (page == null) {
            return;
        }
        page.pageContainer.hideInput();
    }
}
