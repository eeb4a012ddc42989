package unnamed;

import android.view.View;

import com.fenvoro.lemonade.PuffinPage;

/**
 * The selection menu's cut button: sends Ctrl+key 52 (KeyEvent code) to the page and closes the menu.
 */
public final class SelectionCutClickListener implements View.OnClickListener {
    public final PuffinPage page;

    public SelectionCutClickListener(PuffinPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View view) {
        page.hideSelectionMenu(true);
        page.sendKeyboardEvent(1, 52, 4, "");
        page.sendKeyboardEvent(3, 52, 4, "");
    }
}
