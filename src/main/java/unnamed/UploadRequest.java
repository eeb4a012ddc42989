package unnamed;

import com.fenvoro.lemonade.PuffinPage;

/**
 * One file input's upload: the page that asked, the types it accepts, and the file being sent.
 */
public final class UploadRequest {
    public final PuffinPage page;
    public final String acceptType;
    public boolean uploading;
    public String fileName;

    public UploadRequest(PuffinPage page, String acceptType) {
        this.page = page;
        // acceptType is never null; a null argument becomes "".
        this.acceptType = acceptType == null ? "" : acceptType;
    }
}
