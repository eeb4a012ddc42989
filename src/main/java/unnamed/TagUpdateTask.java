package unnamed;

import android.view.WindowManager;

import com.fenvoro.app.AudioFocusHandler;

/**
 * Adds or removes one keep-screen-on tag on the main thread; the window keeps the screen on while
 * any tag is held.
 */
public final class TagUpdateTask implements Runnable {
    private final AudioFocusHandler handler;
    private final boolean isShow;
    private final String tag;

    public TagUpdateTask(AudioFocusHandler handler, boolean isShow, String tag) {
        this.handler = handler;
        this.isShow = isShow;
        this.tag = tag;
    }

    @Override
    public void run() {
        if (isShow) {
            // A tag is added only when absent, so at most one copy is held and a single hide
            // clears it.
            if (!handler.tags.contains(tag)) {
                handler.tags.add(tag);
            }
        } else {
            handler.tags.remove(tag);
        }
        // The flag is set again after every change, even when an absent tag was removed.
        if (handler.tags.isEmpty()) {
            handler.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            handler.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
