package unnamed;

import com.fenvoro.lemonade.BrowserClient;
import com.fenvoro.lemonade.PuffinPage;

/**
 * A page's "ShowKeyboard" message: the keyboard overlay opens over the active page.
 */
public final class ShowKeyboardTask extends ActivePageTask {
    public ShowKeyboardTask(int kind, BrowserClient client) {
        super(kind, client);
    }

    @Override
    protected final void run(PuffinPage page) {
        // The overlay opens in this page's own container.
        page.pageContainer.showInput(page, true);
    }
}
