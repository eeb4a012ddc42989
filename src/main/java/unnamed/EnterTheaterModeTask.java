package unnamed;

import android.graphics.Rect;

import com.fenvoro.lemonade.BrowserClient;
import com.fenvoro.lemonade.PuffinPage;

/**
 * A page's "EnterTheaterMode" message: the active page's plugin element goes fullscreen, as the
 * theater button does.
 */
public final class EnterTheaterModeTask extends ActivePageTask {
    public EnterTheaterModeTask(int kind, BrowserClient client) {
        super(kind, client);
    }

    @Override
    protected final void run(PuffinPage page) {
        // A fresh Rect is passed each time; an id of 0 is skipped, and only a nonzero id reaches
        // etf.
        long elementId = page.esfiv(new Rect());
        if (elementId != 0L) {
            page.etf(elementId);
        }
    }
}
