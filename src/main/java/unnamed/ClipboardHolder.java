package unnamed;

import android.content.ClipboardManager;
import android.content.Context;

import org.chromium.ui.base.Clipboard;

/**
 * The client's hold on the system clipboard; clipListener is what hears of clip changes (the
 * Chromium clipboard).
 */
public final class ClipboardHolder {
    public interface Callback {
    }

    /**
     * Static and shared by the whole process; this class never assigns it.
     */
    public static ClipboardHolder instance;
    public static ClipboardManager.OnPrimaryClipChangedListener clipListener;

    public final ClipboardManager manager;
    public final Callback callback;

    public ClipboardHolder(Context context, Callback callback) {
        manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        this.callback = callback;
        // A static field set on every construction, so the last holder's value applies to all.
        clipListener = Clipboard.getInstance();
    }
}
