/*
 * Whichever dialog button is pressed, calls the page's v with the stored key, false and an empty
 * string.
 */
package unnamed;

import android.content.DialogInterface;

import com.fenvoro.lemonade.PuffinPage;

public final class PageDialogClickListener implements DialogInterface.OnClickListener
{
    public final PuffinPage page;
    public final String key;

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        this.page.v(this.key, false, "");
    }

    public PageDialogClickListener(final PuffinPage page, final String key) {
        this.page = page;
        this.key = key;
    }
}
