/*
 * Abstract FrameLayout identified by a long from getObjectId; getFrameRect returns an empty Rect
 * unless a subclass overrides it.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.widget.FrameLayout;

public abstract class NativeObjectView extends FrameLayout {
    public abstract long getObjectId();

    public Rect getFrameRect() {
        return new Rect();
    }

    public NativeObjectView(Context context) {
        super(context);
    }
}
