package unnamed;

import android.view.animation.Animation;

/**
 * Removes a touch ripple once its animation ends (posted, as a view can't leave its parent while
 * the parent draws).
 */
public final class RippleAnimationListener implements Animation.AnimationListener {
    public final TouchRippleView view;

    public RippleAnimationListener(TouchRippleView view) {
        this.view = view;
    }

    /**
     * Start and repeat need no action.
     */
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Posting to the handler defers removal until the current draw pass is over.
        view.handler.post(new RippleHideRunnable(view));
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
