package unnamed;

import android.widget.PopupWindow;

import com.fenvoro.lemonade.PuffinPage;

/**
 * Drops the page's insertion menu once it is dismissed; the next show builds a new one.
 */
public final class InsertionMenuDismissListener implements PopupWindow.OnDismissListener {
    public final PuffinPage page;

    public InsertionMenuDismissListener(PuffinPage page) {
        this.page = page;
    }

    @Override
    public void onDismiss() {
        // Paste and select all check this field for null before dismissing the menu.
        page.insertionMenu = null;
    }
}
