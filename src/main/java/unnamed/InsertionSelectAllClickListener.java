package unnamed;

import android.view.KeyEvent;
import android.view.View;

import com.fenvoro.lemonade.PuffinPage;

/**
 * The insertion menu's select all button: sends Ctrl+A to the page and closes the menu.
 */
public final class InsertionSelectAllClickListener implements View.OnClickListener {
    public final PuffinPage page;

    public InsertionSelectAllClickListener(PuffinPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View view) {
        if (page.insertionMenu != null) {
            page.insertionMenu.dismiss();
        }
        // Key down (1) then up (3) of A, with modifier 4 (Ctrl), after the menu is closed.
        page.sendKeyboardEvent(1, KeyEvent.KEYCODE_A, 4, "");
        page.sendKeyboardEvent(3, KeyEvent.KEYCODE_A, 4, "");
    }
}
