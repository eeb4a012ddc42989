package unnamed;

import com.fenvoro.lemonade.LemonUtilities;

import java.io.File;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Base of the app's disk caches: a directory of the app's cache,
 * one per type, and the lock that guards its files.
 */
public class BaseCache {
    public final File directory;
    public final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    public BaseCache(int type) {
        // e.g. type 2 gives the subdirectory cache2 under the cache path.
        directory = new File(LemonUtilities.getCachePath(), "cache" + type);
        // Result ignored; an existing directory is left as it is.
        directory.mkdirs();
    }
}
