/*
 * Searches for the page's selected text. The text lives in the page's engine, not in Java, so it
 * has to come out through the clipboard. A one-shot clipboard listener is registered first, and
 * then the copy key events are sent. When the clipboard changes, the first clip item is
 * URL-encoded into the search template and opened.
 */
package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import com.fenvoro.lemonade.PuffinPage;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The selection menu's search button. The selected text lives in the page, so it is copied
 * (Ctrl+C) and, once it reaches the clipboard, searched for in a new tab.
 */
public final class SelectionSearchClickListener implements View.OnClickListener {
    public final PuffinPage page;

    public SelectionSearchClickListener(PuffinPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View view) {
        page.hideSelectionMenu(true);
        final ClipboardManager clipboard = (ClipboardManager) page.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The listener is registered before the key events are sent, so a copy that reaches the
        // clipboard quickly is not missed.
        clipboard.addPrimaryClipChangedListener(new ClipboardManager.OnPrimaryClipChangedListener() {
            @Override
            public void onPrimaryClipChanged() {
                // The listener removes itself on its first call, so it reacts to only one
                // clipboard change, whatever caused that change.
                clipboard.removePrimaryClipChangedListener(this);
                ClipData clip = clipboard.getPrimaryClip();
                if (clip == null || clip.getItemCount() == 0) {
                    return;
                }
                String searchUrl = page.client.settings.defaultSearchEngineUrl;
                // With no search engine configured, the fallback template is used. The text
                // replaces {keywords} after form encoding, so "a b" becomes "a+b" and "&" becomes
                // "%26".
                if (searchUrl == null || searchUrl.isEmpty()) {
                    searchUrl = "https://www.google.com/search?q={keywords}";
                }
                try {
                    // UTF-8 is always supported by Java, so the catch only satisfies the checked
                    // exception.
                    page.requestOpenUrl(searchUrl.replace("{keywords}",
                            URLEncoder.encode(String.valueOf(clip.getItemAt(0).coerceToText(page.activity)), "UTF-8")));
                } catch (UnsupportedEncodingException ignored) {
                }
            }
        });
        // These are the same two keyboard events the copy button sends. They make the page copy
        // its selection, which fires the listener above.
        page.sendKeyboardEvent(1, KeyEvent.KEYCODE_C, 4, "");
        page.sendKeyboardEvent(3, KeyEvent.KEYCODE_C, 4, "");
    }
}
