/*
 * Crops a tab's bitmap to a square taken from its top-left corner, sized by the shorter side, and
 * recycles the source bitmap. A null bitmap yields null.
 */
package unnamed;

import android.graphics.Bitmap;

import com.fenvoro.tab.Tab;

import java.util.concurrent.Callable;

public final class TabThumbnailTask implements Callable{
    public final Bitmap bitmap;
    public final Tab tab;

    public TabThumbnailTask(Tab tab, Bitmap bitmap) {
        this.tab = tab;
        this.bitmap = bitmap;
    }

    @Override
    public Object call() {
        Bitmap result;
        if(this.bitmap == null) {
            result = null;
        }
        else {
            int width = this.bitmap.getWidth();
            int height = this.bitmap.getHeight();
            int w = width * 1;
            int h = height * 1;
            // For an 800x600 bitmap, width becomes 600 and the crop is 600x600; Math.max keeps
            // each side at least 1.
            if(w > h) {
                width = Math.max(h / 1, 1);
            }
            else {
                height = Math.max(w / 1, 1);
            }

            Bitmap cropped = Bitmap.createBitmap(this.bitmap, 0, 0, width, height);
            this.bitmap.recycle();
            result = cropped;
        }
        return result;
    }
}
