package unnamed;

import android.view.KeyEvent;
import android.view.View;

import com.fenvoro.lemonade.PuffinPage;

/**
 * The selection menu's cut button: sends Ctrl+X to the page and closes the menu.
 */
public final class SelectionCutClickListener implements View.OnClickListener {
    public final PuffinPage page;

    public SelectionCutClickListener(PuffinPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View view) {
        // The menu is closed before the shortcut reaches the page.
        page.hideSelectionMenu(true);
        // Both calls are sent; they differ only in their first argument.
        page.sendKeyboardEvent(1, KeyEvent.KEYCODE_X, 4, "");
        page.sendKeyboardEvent(3, KeyEvent.KEYCODE_X, 4, "");
    }
}
