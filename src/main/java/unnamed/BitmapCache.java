package unnamed;

import android.graphics.Bitmap;

import com.fenvoro.lemonade.LemonUtilities;

import java.io.File;
import java.util.HashMap;
import rx.Observable;
import rx.functions.Actions;
import rx.schedulers.Schedulers;

/**
 * Bitmaps are stored under a name built from id, with a leading "." when they are temporary.
 */
public class BitmapCache extends BaseCache
{
    public static final int TYPE_NONE;

    static {
        TYPE_NONE = 0;
    }

    public BitmapCache() {
        super(0);
        // Remove leftover hidden entries
        if (this.directory.listFiles() != null) {
            for (final File file : this.directory.listFiles()) {
                if (file.getName().startsWith(".")) {
                    file.delete();
                }
            }
        }
    }

    public static final class BitmapCacheHolder {
        public static final BitmapCache INSTANCE;

        static {
            // Built once, on first access to the holder. Incognito builds get the memory variant,
            // whose put and remove never touch the directory.
            if (LemonUtilities.isIncognitoBuild()) {
                INSTANCE = new MemoryBitmapCache();
            } else {
                INSTANCE = new BitmapCache();
            }
        }
    }

    /**
     * Keys only on id and ignores temporary, so the same id with either flag overwrites or removes
     * the same entry.
     */
    public static final class MemoryBitmapCache extends BitmapCache
    {
        public HashMap<Integer, Bitmap> cache = new HashMap<Integer, Bitmap>();

        @Override
        public final void remove(final int id, final boolean temporary) {
            this.cache.remove(Integer.valueOf(id));
        }

        @Override
        public final void put(final int id, final boolean temporary, final Bitmap bitmap) {
            this.cache.put(id, bitmap);
        }
    }
    
    public void remove(final int id, final boolean temporary) {
        String prefix;
        if (temporary) {
            prefix = ".";
        } else {
            prefix = "";
        }
        // For example, id = 42 with temporary true gives ".42". The deletion runs on the
        // Schedulers.io() scheduler, and this method does not wait for it.
        final String name = prefix + id;
        Observable.create(new RemoveBitmapTask(this, name)).subscribeOn(Schedulers.io()).subscribe(Actions.empty(), Actions.empty());
    }

    public void put(final int id, final boolean temporary, final Bitmap bitmap) {
        String prefix;
        if (temporary) {
            prefix = ".";
        } else {
            prefix = "";
        }
        final String name = prefix + id;
        // The write runs on the scheduler, and put returns before it finishes.
        Observable.create(new JpegSaver(this, name, temporary, bitmap)).subscribeOn(Schedulers.io()).toCompletable().subscribe(Actions.empty(), Actions.empty());
    }
}
