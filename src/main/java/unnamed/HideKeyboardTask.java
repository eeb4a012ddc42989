package unnamed;

import com.fenvoro.lemonade.BrowserClient;
import com.fenvoro.lemonade.PuffinPage;

/**
 * A page's "HideKeyboard" message: the keyboard overlay over the active page closes.
 */
public final class HideKeyboardTask extends ActivePageTask {
    public HideKeyboardTask(int kind, BrowserClient client) {
        super(kind, client);
    }

    @Override
    protected final void run(PuffinPage page) {
        // Only the container is called; the page's own fields are left unchanged here.
        page.pageContainer.hideInput();
    }
}
