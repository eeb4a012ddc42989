/*
 * Writes a bitmap as a JPEG at quality 90 to "<fileName>.jpg" in the cache directory when
 * subscribed. It holds the cache's write lock during the write, then signals completion or the
 * IOException to the observer.
 */
package unnamed;

import android.graphics.Bitmap;

import com.fenvoro.lemonade.LemonUtilities;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import rx.Observable;
import rx.Observer;

public final class JpegSaver implements Observable.OnSubscribe{
    public final BaseCache cache;
    public final Bitmap bitmap;
    public final boolean deleteOnExit;
    public final String fileName;

    public JpegSaver(BaseCache cache, String fileName, boolean deleteOnExit, Bitmap bitmap) {
        this.cache = cache;
        this.fileName = fileName;
        this.deleteOnExit = deleteOnExit;
        this.bitmap = bitmap;
    }

    @Override
    public void call(Object object) {
        Observer observer = (Observer)object;
        // The lock is taken before the try, so the finally always releases a lock that is held,
        // including on the error path.
        this.cache.lock.writeLock().lock();
        FileOutputStream outputStream = null;
        try {
            File file = new File(this.cache.directory, this.fileName + ".jpg");
            if(this.deleteOnExit) {
                // Marks the file for deletion when the JVM exits.
                file.deleteOnExit();
            }

            outputStream = new FileOutputStream(file);
            this.bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
        }
        catch(IOException ioException) {
            // Recreate the cache directory if it is missing or was replaced by a file
            if(ioException instanceof FileNotFoundException && !this.cache.directory.isDirectory()) {
                this.cache.directory.delete();
                this.cache.directory.mkdirs();
            }

            ioException.printStackTrace();
            // onError runs inside the catch, so it is delivered before the finally releases the
            // lock and closes the stream.
            observer.onError(ioException);
            return;
        }
        finally {
            this.cache.lock.writeLock().unlock();
            LemonUtilities.closeQuietly(outputStream);
        }

        // Reached only after a write with no IOException, once the lock is released and the stream
        // closed.
        observer.onCompleted();
    }
}
