package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.webkit.URLUtil;
import android.widget.Toast;

import androidx.collection.ArrayMap;

import com.fenvoro.lemonade.BrowserClient;
import com.fenvoro.lemonade.LemonUtilities;
import com.fenvoro.lemonade.PermissionManager;
import com.fenvoro.lemonade.ProxySetting;
import com.fenvoro.lemonade.PuffinPage;
import com.fenvoro.puffinChatGPT.R;
import com.fenvoro.puffindownloadmanager.PuffinDownloadRequest;
import com.fenvoro.puffindownloadmanager.PuffinDownloadService;

import java.io.File;
import java.util.ArrayList;

/**
 * Tracks active downloads in `listener`, keyed by download id. Progress is copied into the
 * matching DownloadDatabase and announced as a DownloadChangedEvent. Ids not in the map are
 * ignored.
 */
public final class PuffinDownloadHandler implements DownloadListener, DownloadEventReceiver.DownloadListener {

    public final ArrayMap listener;
    public final Context downloads;
    public final AppEventBus context;

    /**
     * Picks a directory and a file name that does not exist yet. The file itself is not created
     * here.
     */
    public static File buildTargetFile(final DownloadInfo downloadInfo, final String str) {
        String str2;
        String str3;
        int i;
        // Storage type 3 tries the app's files directory on the second external volume. Every
        // other type, or a failed lookup, falls back to the public Downloads directory.
        if (downloadInfo.storageType == 3) {
            File[] externalFilesDirs;
            File externalFilesDir;
            // Entry 0 of getExternalFilesDirs is the primary volume. Entries can be null when a
            // volume is unavailable, so both the length and the entry are checked.
            if (LemonUtilities.isSdkAtLeast(Build.VERSION_CODES.M)
                    && (externalFilesDirs = LemonUtilities.appContext.getExternalFilesDirs((String) null)).length > 1
                    && (externalFilesDir = externalFilesDirs[1]) != null) {
                str2 = externalFilesDir.getAbsolutePath();
            } else {
                str2 = null;
            }
            if (str2 == null) {
                LemonUtilities.getDelegate();
                str2 = null;
            }
        } else {
            str2 = null;
        }
        if (str2 != null) {
            str3 = str2;
        } else {
            str3 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        }

        // Only the last path component is kept, so directory parts in the stored name cannot place
        // the file outside str3. An empty name, "." or ".." is replaced by a name guessed from the
        // URL and the given MIME type.
        String fileName = new File(downloadInfo.fileName).getName();
        if (fileName.isEmpty() || fileName.equals(".") || fileName.equals("..")) {
            fileName = URLUtil.guessFileName(downloadInfo.url, null, str);
        }
        final ArrayList<ProxySetting> proxySettings = LemonUtilities.savedProxySettings;
        File file = new File(str3, fileName);
        // The counter goes before the last dot. For example, "report.pdf" becomes "report
        // (1).pdf", then "report (2).pdf". "archive.tar.gz" becomes "archive.tar (1).gz", and
        // "data" with no dot becomes "data (1)".
        i = fileName.lastIndexOf('.');
        if (i == -1) {
            i = fileName.length();
        }
        String str5 = fileName;
        int i2 = 1;
        // Append " (n)" before the extension until the name is free
        while (file.exists()) {
            str5 = (fileName.substring(0, i) + " (" + i2 + ")" + fileName.substring(i));
            file = new File(str3, str5);
            i2++;
        }
        return new File(str3, str5);
    }

    public PuffinDownloadHandler(final Context downloads, final AppEventBus context) {
        new Handler();
        this.listener = new ArrayMap<>();
        this.downloads = downloads;
        this.context = context;
        final DownloadEventReceiver downloadEventReceiver = new DownloadEventReceiver(this);
        // The receiver delivers "PuffinDownloadServiceUpdate" broadcasts to this object's
        // callbacks.
        if (Build.VERSION.SDK_INT >= 26) {
            downloads.registerReceiver(downloadEventReceiver, new IntentFilter("PuffinDownloadServiceUpdate"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            downloads.registerReceiver(downloadEventReceiver, new IntentFilter("PuffinDownloadServiceUpdate"));
        }
    }

    @Override
    public final void onRemoved(final long n) {
        // Holds the map lock so that removal cannot interleave with the put in
        // onResumeInterrupted. The record is dropped even when no BrowserClient exists.
        synchronized (this.listener) {
            final DownloadRecord downloadRecord = (DownloadRecord) this.listener.getOrDefault(n, null);
            if (downloadRecord != null) {
                final BrowserClient instance = BrowserClient.sInstance;
                if (instance != null) {
                    final DownloadHelper downloadBackend = instance.helper;
                    final DownloadMetadata downloadMetadata = downloadRecord.item;
                    final String referrer = downloadMetadata.referrer;
                    downloadBackend.remove((int) downloadMetadata.startTime, referrer);
                }
            }
            this.listener.remove(n);
        }
    }

    @Override
    public final void onProgress(final long n, final long n2, final long n3, final DownloadState downloadState) {
        if (!this.listener.containsKey(n)) {
            return;
        }
        downloadState.ordinal();
        if (n3 > 0L) {
            Double.isNaN(n2);
            Double.isNaN(n3);
        }
        final DownloadRecord downloadRecord = (DownloadRecord) this.listener.getOrDefault(n, null);
        final boolean isInternal = downloadRecord.isInternal;
        final DownloadMetadata downloadMetadata = downloadRecord.item;
        final DownloadDatabase value = DownloadDatabase.get(isInternal);
        value.updateDownload(downloadMetadata.id, n2, n3, downloadState, null);
        final AppEventBus context = this.context;
        String.valueOf(downloadMetadata.id);
        context.post(new DownloadChangedEvent());
        // Only non-internal files are handed to the media scanner. The completion toast is shown
        // for both kinds.
        if (downloadState == DownloadState.COMPLETE) {
            if (!isInternal) {
                new MediaScanClient(this.downloads, downloadMetadata.filePath, downloadMetadata.mimeType);
            }
            Toast.makeText(this.downloads, this.downloads.getString(R.string.download_complete), 0).show();
        } else if (downloadState == DownloadState.FAILED) {
            Toast.makeText(this.downloads, this.downloads.getString(R.string.download_unsuccessful), 0).show();
        }
    }

    /**
     * Rebinds a service download that has no record yet. The external database is searched first
     * and the internal one second, and b records which one matched.
     */
    @Override
    public final void onResumeInterrupted(final long n, final PuffinDownloadRequest puffinDownloadRequest) {
        if (this.listener.containsKey(n)) {
            return;
        }
        boolean b = false;
        final String path = puffinDownloadRequest.destinationUri.getPath();
        DownloadMetadata item = DownloadDatabase.get(false).find(path, puffinDownloadRequest.webpageUri);
        if (item == null) {
            b = true;
            item = DownloadDatabase.get(true).find(path, puffinDownloadRequest.webpageUri);
        }

        if (item != null) {
            final DownloadRecord downloadRecord = new DownloadRecord(b, item);
            synchronized (this.listener) {
                this.listener.put(n, downloadRecord);
            }
        } else {
            // When neither database knows the file, the service is told to delete the request with
            // this id.
            try (final DownloadServiceBinder databaseScope = new DownloadServiceBinder(this.downloads)) {
                puffinDownloadRequest.webpageUri.toString();
                final Intent intent = new Intent(this.downloads, PuffinDownloadService.class);
                intent.setAction("deleteDownloadRequest");
                intent.putExtra("id", n);
                this.downloads.startService(intent);
            }
        }
    }

    /**
     * Downloads start in the app's one controller, AppContainer.downloadController.
     */
    @Override
    public final void startDownload(final DownloadInfo downloadInfo, final PuffinPage puffinPage, final Activity activity) {
        AppContainer.downloadController.startDownload(downloadInfo, puffinPage, activity);
    }

    @Override
    public final void requestStoragePermission(final DownloadInfo downloadInfo, final PuffinPage puffinPage, final Activity activity) {
        // StoragePermissionCallback carries the page, download and activity so the download can
        // continue after the user answers.
        PermissionManager.requestPermissions(activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                new StoragePermissionCallback(this, puffinPage, downloadInfo, activity));
    }

    /**
     * isInternal selects which DownloadDatabase holds `item`.
     */
    public static final class DownloadRecord
    {
        public final boolean isInternal;
        public DownloadMetadata item;

        public DownloadRecord(final boolean isInternal, final DownloadMetadata item) {
            this.isInternal = isInternal;
            this.item = item;
        }
    }

    /**
     * One-shot scanner for one file. It connects on construction, scans once connected and
     * disconnects after the scan completes.
     */
    public static final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient
    {
        public final String path;
        public final String mimeType;
        public final MediaScannerConnection connection;

        public MediaScanClient(final Context context, final String path, final String mimeType) {
            this.path = path;
            this.mimeType = mimeType;
            this.connection = new MediaScannerConnection(context, this);
            this.connection.connect();
        }

        @Override
        public final void onMediaScannerConnected() {
            this.connection.scanFile(this.path, this.mimeType);
        }

        @Override
        public final void onScanCompleted(final String s, final Uri uri) {
            this.connection.disconnect();
        }
    }
}
