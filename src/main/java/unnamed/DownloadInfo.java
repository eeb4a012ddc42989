/*
 * Mutable description of one download. The main constructor turns a null file name or MIME type
 * into an empty string and derives displayName. The copy constructor also carries over displayName
 * and the cloud and rbs fields, which the main constructor does not take.
 */
package unnamed;

import android.webkit.URLUtil;

/**
 * One download the page asked for, as the native download prompt describes it.
 */
public final class DownloadInfo {
    public String url;
    public String sourceId;
    public String id;
    public String fileName;
    public String mimeType;
    public String cookie;
    public String referrer;
    public long size;
    public String sourceTag;
    public int storageType;
    public boolean isPrivate;
    public String displayName;
    /**
     * Set here because neither constructor takes it; the copy constructor replaces it with the
     * source's value.
     */
    public CloudProvider cloudProvider = CloudProvider.UNKNOWN;
    public String rbsAddr;
    public int rbsPort;

    /**
     * Where a download goes; UNKNOWN (ordinal 0) is a download to the device.
     */
    public enum CloudProvider {
        UNKNOWN("");

        public final String brandName;

        CloudProvider(String brandName) {
            this.brandName = brandName;
        }
    }

    public DownloadInfo(String url, String sourceId, String id, String fileName, String mimeType, String cookie,
                        String referrer, long size, String sourceTag, int storageType, boolean isPrivate) {
        this.url = url;
        this.sourceId = sourceId;
        this.id = id;
        this.fileName = fileName == null ? "" : fileName;
        this.mimeType = mimeType == null ? "" : mimeType;
        this.cookie = cookie;
        this.referrer = referrer;
        this.size = size;
        this.sourceTag = sourceTag;
        this.storageType = storageType;
        this.isPrivate = isPrivate;
        // With no file name, the display name is guessed from the address and MIME type. For
        // example, an address ending in /a/report.pdf gives "report.pdf".
        this.displayName = this.fileName.isEmpty() ? URLUtil.guessFileName(url, null, this.mimeType) : this.fileName;
    }

    public DownloadInfo(DownloadInfo other) {
        this(other.url, other.sourceId, other.id, other.fileName, other.mimeType, other.cookie, other.referrer,
                other.size, other.sourceTag, other.storageType, other.isPrivate);
        // Overwrites the name just derived with the source's, so a display name set by hand
        // survives the copy.
        displayName = other.displayName;
        cloudProvider = other.cloudProvider;
        rbsAddr = other.rbsAddr;
        rbsPort = other.rbsPort;
    }
}
