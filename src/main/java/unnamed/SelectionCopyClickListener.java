package unnamed;

import android.view.View;

import com.fenvoro.lemonade.PuffinPage;

/**
 * The selection menu's copy button: sends Ctrl+key 31 (KeyEvent code) to the page and closes the menu.
 */
public final class SelectionCopyClickListener implements View.OnClickListener {
    public final PuffinPage page;

    public SelectionCopyClickListener(PuffinPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View view) {
        page.hideSelectionMenu(true);
        page.sendKeyboardEvent(1, 31, 4, "");
        page.sendKeyboardEvent(3, 31, 4, "");
    }
}
