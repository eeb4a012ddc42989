package unnamed;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Drives a ClickAnimationView's ring from empty to closed over the animation's duration.
 */
public final class ClickAnimation extends Animation {
    public final ClickAnimationView view;

    public ClickAnimation(ClickAnimationView view) {
        this.view = view;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // interpolatedTime runs from 0 to 1 after the interpolator, and becomes the arc's sweep.
        view.setProgress(interpolatedTime);
    }
}
