/*
 * On click, sends the page two keyboard events for the V key that differ only in their first
 * argument, 1 then 3, then hides the selection menu when a selection state exists.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.View;

import com.fenvoro.lemonade.PuffinPage;

public final class PuffinPageClickListener implements View.OnClickListener{
    public final PuffinPage page;

    public PuffinPageClickListener(PuffinPage page) {
        this.page = page;
    }

    @Override  // android.view.View$OnClickListener
    public void onClick(View view) {
        this.page.sendKeyboardEvent(1, KeyEvent.KEYCODE_V, 4, "");
        this.page.sendKeyboardEvent(3, KeyEvent.KEYCODE_V, 4, "");
        if(this.page.selectionState != null) {
            this.page.hideSelectionMenu(true);
        }
    }
}
