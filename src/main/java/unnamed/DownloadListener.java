package unnamed;

import android.app.Activity;

import com.fenvoro.lemonade.PuffinPage;

/**
 * Starts a confirmed download: at once, or after the storage permission is granted.
 */
public interface DownloadListener {
    void startDownload(DownloadInfo info, PuffinPage page, Activity activity);

    /**
     * Called instead of startDownload when the permission has to be asked for first.
     */
    void requestStoragePermission(DownloadInfo info, PuffinPage page, Activity activity);
}
