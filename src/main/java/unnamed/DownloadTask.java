/*
 * Mutable progress record for one download. totalSize starts from the request's size, and
 * startTime is the construction time in epoch milliseconds.
 */
package unnamed;

import com.fenvoro.puffindownloadmanager.PuffinDownloadRequest;

public final class DownloadTask {
    public final long id;
    public final PuffinDownloadRequest request;
    public long bytesSoFar = 0;
    public long totalSize = -1;
    public long startTime = System.currentTimeMillis();
    public boolean paused = false;
    public String etag;

    public DownloadTask(long id, PuffinDownloadRequest request) {
        this.id = id;
        this.request = request;
        this.totalSize = request.size;
    }
}
