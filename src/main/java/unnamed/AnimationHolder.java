package unnamed;

import android.animation.Animator;
import android.view.animation.Animation;

/**
 * Holds a view Animation, which may be null.
 */
public final class AnimationHolder {
    public final Animation animation;

    public AnimationHolder(Animation animation) {
        this.animation = animation;
    }

    public AnimationHolder(Animator animator) {
        this.animation = null;
    }
}
