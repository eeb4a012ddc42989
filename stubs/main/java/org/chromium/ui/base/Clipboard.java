// Stands in for Chromium's org.chromium.ui.base.Clipboard.
package org.chromium.ui.base;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import org.chromium.base.ContextUtils;
import org.chromium.base.annotations.CalledByNative;

/** The system clipboard as the page sees it; notes when the primary clip last changed. */
public class Clipboard implements ClipboardManager.OnPrimaryClipChangedListener {
    private static Clipboard sInstance;

    private final Context mContext;
    private final ClipboardManager mClipboardManager;
    private long mLastModifiedTimeMs;

    private Clipboard(Context context) {
        mContext = context;
        mClipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        mClipboardManager.addPrimaryClipChangedListener(this);
    }

    /** The process's clipboard, made on first use from ContextUtils' application context. */
    @CalledByNative
    public static synchronized Clipboard getInstance() {
        if (sInstance == null) sInstance = new Clipboard(ContextUtils.getApplicationContext());
        return sInstance;
    }

    /** The primary clip's first item as text, or null when the clipboard holds none. */
    @CalledByNative
    public String getCoercedText() {
        ClipData clip = mClipboardManager.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) return null;
        CharSequence text = clip.getItemAt(0).coerceToText(mContext);
        return text != null ? text.toString() : null;
    }

    @CalledByNative
    public void setText(String text) {
        mClipboardManager.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    @CalledByNative
    public long getLastModifiedTimeMs() {
        return mLastModifiedTimeMs;
    }

    @Override
    public void onPrimaryClipChanged() {
        mLastModifiedTimeMs = System.currentTimeMillis();
    }
}
