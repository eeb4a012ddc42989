package unnamed;

import android.view.View;

import com.fenvoro.lemonade.PuffinPage;

/**
 * The insertion menu's paste button: sends Ctrl+key 50 (KeyEvent code) to the page and closes the menu.
 */
public final class InsertionPasteClickListener implements View.OnClickListener {
    public final PuffinPage page;

    public InsertionPasteClickListener(PuffinPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View view) {
        if (page.insertionMenu != null) {
            page.insertionMenu.dismiss();
        }
        page.sendKeyboardEvent(1, 50, 4, "");
        page.sendKeyboardEvent(3, 50, 4, "");
    }
}
