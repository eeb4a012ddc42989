/*
 * Mutable record of one download: its request details, byte counters, provider, state, start time,
 * file location and message, with every field public.
 */
package unnamed;

public final class DownloadMetadata {
    public long id;
    public String url;
    public String mimeType;
    public String contentDisposition;
    public long totalBytes;
    public long downloadedBytes;
    public DownloadInfo.CloudProvider cloudProvider;
    public DownloadState state;

    public String userAgent;
    public String referrer;
    public long startTime;
    public String filePath;
    public String fileName;
    public String message;

    {
        // Numbers start at -1 and strings start empty, except filePath, fileName and message,
        // which stay null.
        this.id = -1;
        this.url = "";
        this.mimeType = "";
        this.contentDisposition = "";
        this.totalBytes = -1;
        this.downloadedBytes = -1;
        this.cloudProvider = DownloadInfo.CloudProvider.UNKNOWN;
        this.state = DownloadState.UNKNOWN;
        this.userAgent = "";
        this.referrer = "";
        this.startTime = -1;
    }
}
