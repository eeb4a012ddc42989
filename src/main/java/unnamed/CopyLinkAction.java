/*
 * A menu action that copies the current tab's URL to the system clipboard, using the URL as both
 * the clip's label and its text.
 */
package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.fenvoro.singletab.SingleTabActivity;

/**
 * Menu action: puts the current page's URL on the clipboard.
 */
public final class CopyLinkAction implements Runnable {
    public final int kind;
    public final SingleTabActivity activity;

    public CopyLinkAction(int kind, SingleTabActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // The controller must have a current tab at this point. The kind field is not read here.
        String url = activity.controller.currentTab().url;
        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText(url, url));
    }
}
