package unnamed;

import android.graphics.Bitmap;

import com.fenvoro.tab.Tab;

import rx.functions.Func1;

/**
 * Maps the crop task's result to the tab's thumbnail bitmap.
 */
public final class TabThumbnailMapper implements Func1<Object, Bitmap> {
    public final Tab tab;

    public TabThumbnailMapper(Tab tab) {
        this.tab = tab;
    }

    @Override
    public final Bitmap call(Object cropped) {
        // The crop result must be a Bitmap or null; anything else throws ClassCastException.
        return (Bitmap) cropped;
    }
}
