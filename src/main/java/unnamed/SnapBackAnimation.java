/*
 * Animates a DraggableView sideways by rewriting its left margin on every frame. The margin moves
 * from fromLeftMargin to toLeftMargin in proportion to the interpolated time.
 */
package unnamed;

import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Slides a DraggableView's left margin from one value to another.
 */
public final class SnapBackAnimation extends Animation {
    public final DraggableView view;
    public final int fromLeftMargin;
    public final int toLeftMargin;

    public SnapBackAnimation(DraggableView view, int fromLeftMargin, int toLeftMargin) {
        this.view = view;
        this.fromLeftMargin = fromLeftMargin;
        this.toLeftMargin = toLeftMargin;
    }

    @Override
    protected final void applyTransformation(float interpolatedTime, Transformation t) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // Example: from 0 to 200 at interpolatedTime 0.25 gives 50. The cast truncates toward
        // zero, and at 1.0 the margin lands exactly on toLeftMargin.
        params.leftMargin = fromLeftMargin + (int) ((toLeftMargin - fromLeftMargin) * interpolatedTime);
        view.setLayoutParams(params);
    }
}
