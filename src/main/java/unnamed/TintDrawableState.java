package unnamed;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;

/**
 * Shared state for tint drawables. The copy constructor shares wrappedState and tintList by
 * reference. New drawables use the Lollipop class from API 21 on.
 */
public final class TintDrawableState extends Drawable.ConstantState {

    public int changingConfigs;
    public Drawable.ConstantState wrappedState;

    public ColorStateList tintList = null;
    public PorterDuff.Mode tintMode = TintDrawable.DEFAULT_TINT_MODE;

    public TintDrawableState(TintDrawableState from) {
        if (from != null) {
            this.changingConfigs = from.changingConfigs;
            this.wrappedState = from.wrappedState;
            this.tintList = from.tintList;
            this.tintMode = from.tintMode;
        }
    }

    @Override
    public Drawable newDrawable() {
        return newDrawable(null);
    }

    @Override
    public Drawable newDrawable(Resources res) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            return new TintDrawableLollipop(this, res);
        else
            return new TintDrawable(this, res);
    }

    @Override
    public int getChangingConfigurations() {
        // Combines this state's own configuration changes with those of the wrapped state,
        // counting 0 for the wrapped part when there is none.
        return changingConfigs
                | (wrappedState != null ? wrappedState.getChangingConfigurations() : 0);
    }
}
