/*
 * A constant state that recreates a wrapped drawable through that drawable's own constant state
 * and applies the stored tint list and mode to each new copy.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import androidx.core.graphics.drawable.DrawableCompat;

public final class TintDrawableState extends Drawable.ConstantState {

    public int changingConfigs;
    public Drawable.ConstantState wrappedState;

    public ColorStateList tintList = null;
    public PorterDuff.Mode tintMode = PorterDuff.Mode.SRC_IN;

    public TintDrawableState(TintDrawableState from) {
        // Copies each field; a null source keeps the defaults of no tint list and SRC_IN.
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
        // wrappedState must be set before this is called, since each copy is built from it.
        Drawable drawable = DrawableCompat.wrap(wrappedState.newDrawable(res));
        DrawableCompat.setTintList(drawable, tintList);
        DrawableCompat.setTintMode(drawable, tintMode);
        return drawable;
    }

    @Override
    public int getChangingConfigurations() {
        // Combines this state's own flags with the wrapped state's, counting a missing wrapped
        // state as 0.
        return changingConfigs
                | (wrappedState != null ? wrappedState.getChangingConfigurations() : 0);
    }
}
