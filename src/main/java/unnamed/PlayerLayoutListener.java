/*
 * Waits until layout has run so the spinner's bottom edge is known. It then places the status text
 * centred beneath it inside the video container, adding the text to the container if it isn't
 * attached yet.
 */
package unnamed;

import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.fenvoro.lemonade.NativePlayerView;

/**
 * Once the player's loading spinner is laid out, places the status text just below it.
 */
public final class PlayerLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final NativePlayerView view;

    public PlayerLayoutListener(NativePlayerView view) {
        this.view = view;
    }

    @Override
    public void onGlobalLayout() {
        // If any view is missing, the listener stays registered and tries again on the next layout
        // pass.
        if (view.loadingBar == null || view.statusText == null || view.videoContainer == null) {
            return;
        }
        // Removed before the text is added or moved, because that change causes another layout
        // pass, which would otherwise call back here again.
        view.loadingBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // For example, a spinner whose bottom is at y = 300 puts the top of the status text at
        // 300.
        params.topMargin = view.loadingBar.getBottom();
        // A view can have only one parent, so addView runs only the first time. Later calls just
        // replace its layout params.
        if (view.statusText.getParent() == null) {
            view.videoContainer.addView(view.statusText, params);
        } else {
            view.statusText.setLayoutParams(params);
        }
    }
}
