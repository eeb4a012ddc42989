package unnamed;

import android.view.KeyEvent;
import android.view.View;

import com.fenvoro.lemonade.PuffinPage;

/**
 * The selection menu's select all button: sends Ctrl+A to the page and closes the menu.
 */
public final class SelectionSelectAllClickListener implements View.OnClickListener {
    public final PuffinPage page;

    public SelectionSelectAllClickListener(PuffinPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View view) {
        // The menu is closed first. Both calls below differ only in their first argument, as for
        // copy and cut.
        page.hideSelectionMenu(true);
        page.sendKeyboardEvent(1, KeyEvent.KEYCODE_A, 4, "");
        page.sendKeyboardEvent(3, KeyEvent.KEYCODE_A, 4, "");
    }
}
