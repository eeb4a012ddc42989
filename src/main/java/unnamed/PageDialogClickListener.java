package unnamed;

import android.content.DialogInterface;

import com.fenvoro.lemonade.PuffinPage;

public final class PageDialogClickListener implements DialogInterface.OnClickListener
{
    public final PuffinPage page;
    public final String url;

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        this.page.v(this.url, false, "");
    }

    public PageDialogClickListener(final PuffinPage page, final String url) {
        this.page = page;
        this.url = url;
    }
}
