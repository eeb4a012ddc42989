package unnamed;

import java.io.File;

import rx.Observable;
import rx.Subscriber;

/**
 * Deletes a cached bitmap (fileName plus ".jpg") from the cache directory while holding the
 * cache's write lock, then completes.
 */
public final class RemoveBitmapTask implements Observable.OnSubscribe<Object> {
    public final BaseCache cache;
    public final String fileName;

    public RemoveBitmapTask(BaseCache cache, String fileName) {
        this.cache = cache;
        this.fileName = fileName;
    }

    @Override
    public void call(Subscriber<? super Object> subscriber) {
        // The write lock keeps other cache readers and writers out while the file is deleted.
        this.cache.lock.writeLock().lock();
        try {
            // A missing file or a failed delete is ignored, and completion follows anyway.
            new File(this.cache.directory, this.fileName + ".jpg").delete();
        } finally {
            this.cache.lock.writeLock().unlock();
        }
        subscriber.onCompleted();
    }
}
