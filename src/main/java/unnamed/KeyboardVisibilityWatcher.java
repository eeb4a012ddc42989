/*
 * Infers whether the soft keyboard is shown from changes in the window's visible height and posts
 * a ResizeEvent on the app event bus when that inference flips. onVisibleHeightChanged updates
 * keyboardVisible and lastVisibleHeight; the event is posted later through a Handler, and the
 * runnable reads keyboardVisible only when it runs, so it reports the state at that moment.
 */
package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;

import com.fenvoro.singletab.SingleTabActivity;

public final class KeyboardVisibilityWatcher {
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so events are posted on
     * that thread.
     */
    public Handler handler = new Handler();
    public boolean keyboardVisible;
    public int lastVisibleHeight;
    public AppEventBus eventBus;
    public VisibilityRunnable visibilityRunnable = new VisibilityRunnable();

    public KeyboardVisibilityWatcher(Context context) {
        this.eventBus = AppEventBus.getInstance(context);
    }

    public final void onVisibleHeightChanged(SingleTabActivity singleTabActivity, int visibleHeight) {
        if (visibleHeight != this.lastVisibleHeight) {
            Point point = new Point();
            singleTabActivity.getWindowManager().getDefaultDisplay().getSize(point);
            Rect rect = new Rect();
            singleTabActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            int top = rect.top;
            this.handler.removeCallbacks(this.visibilityRunnable);
            // Counts as hidden when the visible area reaches the bottom of the display or grows by
            // more than half at once, for example 800 to 1300 pixels gives 1.625; a
            // lastVisibleHeight of 0 makes the ratio infinite for any positive height, so that
            // also counts as hidden.
            if (top + visibleHeight >= point.y || ((float) visibleHeight) / ((float) this.lastVisibleHeight) > 1.5f) {
                if (this.keyboardVisible) {
                    this.keyboardVisible = false;
                    this.handler.post(this.visibilityRunnable);
                }
            } else if (!this.keyboardVisible) {
                this.keyboardVisible = true;
                this.handler.post(this.visibilityRunnable);
            }
            this.lastVisibleHeight = visibleHeight;
        }
    }

    private final class VisibilityRunnable implements Runnable {

        private VisibilityRunnable() {
        }

        @Override
        public final void run() {
            KeyboardVisibilityWatcher.this.eventBus.post(new ResizeEvent(KeyboardVisibilityWatcher.this.keyboardVisible));
        }
    }
}
