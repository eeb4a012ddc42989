package unnamed;

import android.view.ViewGroup;

/**
 * Stops a touch ripple and takes it off its parent.
 */
public final class RippleHideRunnable implements Runnable {
    public final TouchRippleView view;

    public RippleHideRunnable(TouchRippleView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.clearAnimation();
        // The ripple may already be detached. In that case only the animation is cleared.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
