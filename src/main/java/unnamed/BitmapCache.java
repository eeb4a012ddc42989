package unnamed;

import android.graphics.Bitmap;

import com.fenvoro.lemonade.LemonUtilities;

import java.io.File;
import java.util.HashMap;
import rx.Observable;
import rx.Scheduler;
import rx.functions.Actions;
import rx.schedulers.Schedulers;

/**
 * Bitmaps are stored under a name built from n, with a leading "." when the flag b is true.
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
            final File[] listFiles;
            for (int length = (listFiles = this.directory.listFiles()).length, i = 0; i < length; ++i) {
                final File file = listFiles[i];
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
     * Keys only on n and ignores b, so the same n with either flag overwrites or removes the same
     * entry.
     */
    public static final class MemoryBitmapCache extends BitmapCache
    {
        public HashMap<Integer, Bitmap> cache = new HashMap<Integer, Bitmap>();

        @Override
        public final void remove(final int n, final boolean b) {
            this.cache.remove(Integer.valueOf(n));
        }

        @Override
        public final void put(final int n, final boolean b, final Bitmap bitmap) {
            this.cache.put(n, bitmap);
        }
    }
    
    public void remove(final int n, final boolean b) {
        String str;
        if (b) {
            str = ".";
        } else {
            str = "";
        }
        // For example, n = 42 with b true gives ".42". The deletion runs on the Schedulers.io()
        // scheduler, and this method does not wait for it.
        final String string = str + n;
        final Observable create = Observable.create(new RemoveBitmapTask(this, string));
        final Scheduler value = Schedulers.io();
        create.subscribeOn(value).subscribe(Actions.empty(), Actions.empty());
    }

    public void put(final int n, final boolean b, final Bitmap bitmap) {
        String str;
        if (b) {
            str = ".";
        } else {
            str = "";
        }
        final String string = str + n;
        // The write runs on the scheduler, and put returns before it finishes.
        final Observable create = Observable.create(new JpegSaver(this, string, b, bitmap));
        final Scheduler value = Schedulers.io();
        final Observable subscribed = create.subscribeOn(value);
        subscribed.toCompletable().subscribe(Actions.empty(), Actions.empty());
    }
}
