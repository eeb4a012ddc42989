package unnamed;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.fenvoro.lemonade.PermissionManager;
import com.fenvoro.lemonade.PuffinPage;
import com.fenvoro.puffinChatGPT.R;

/**
 * Continues a download once the storage permission is answered: granted, the download starts
 * under a free name in the target folder; denied, it fails with a toast.
 */
public final class StoragePermissionCallback implements PermissionManager.PermissionCallback {
    public final DownloadListener listener;
    public final PuffinPage page;
    public final DownloadInfo info;
    public final Activity activity;

    public StoragePermissionCallback(DownloadListener listener, PuffinPage page, DownloadInfo info, Activity activity) {
        this.listener = listener;
        this.page = page;
        this.info = info;
        this.activity = activity;
    }

    @Override
    public final void onPermissionResult(int[] grantResults) {
        // An empty result counts as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Only the file's name is kept, and startDownload reads it from info.
            info.fileName = PuffinDownloadHandler.buildTargetFile(info, info.mimeType).getName();
            listener.startDownload(info, page, activity);
        } else {
            Toast.makeText(activity, activity.getString(R.string.download_unsuccessful), Toast.LENGTH_SHORT).show();
            // Reached only on a denial, after the toast, and passes the download's id.
            page.rdp(info.id, "direct");
        }
    }
}
