package unnamed;

import android.graphics.Bitmap;

import com.fenvoro.tab.Tab;

import rx.functions.Action1;

/**
 * Keeps a tab's new thumbnail in the tab resources, on the main thread; screenshotId is the
 * screenshot it came from.
 */
public final class TabThumbnailConsumer implements Action1<Bitmap> {
    public final Tab tab;
    public final int screenshotId;

    public TabThumbnailConsumer(Tab tab, int screenshotId) {
        this.tab = tab;
        this.screenshotId = screenshotId;
    }

    @Override
    public final void call(Bitmap thumbnail) {
        // This replaces any earlier thumbnail for this tab id. SparseArray is not thread-safe, so
        // this must stay on the main thread.
        TabResources.Holder.instance.thumbnails.put(tab.id, thumbnail);
    }
}
