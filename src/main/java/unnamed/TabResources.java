package unnamed;

import android.graphics.Bitmap;
import android.util.SparseArray;

/**
 * Resources kept for each tab by its id (its thumbnail), released when the tab closes.
 */
public final class TabResources {
    public final SparseArray<Bitmap> thumbnails = new SparseArray<>();

    public static final class Holder {
        /**
         * One shared instance, created when Holder is first used.
         */
        public static final TabResources instance = new TabResources();
    }

    public final void release(int id, long token) {
        // Removing an id with no thumbnail does nothing.
        thumbnails.remove(id);
    }
}
