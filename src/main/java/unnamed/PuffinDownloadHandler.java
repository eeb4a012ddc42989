/*
 * Links browser download requests with the download service and the two download databases. Start
 * and storage-permission requests go to other objects. The constructor hands this handler to a
 * receiver registered for "PuffinDownloadServiceUpdate" broadcasts. onResumeInterrupted binds a
 * service id to a stored record, onProgress updates that record's database and tells the user, and
 * onRemoved drops the binding.
 */
package unnamed;

import android.Manifest;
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
import com.fenvoro.lemonade.PuffinPage;
import com.fenvoro.puffinChatGPT.R;
import com.fenvoro.puffindownloadmanager.PuffinDownloadRequest;
import com.fenvoro.puffindownloadmanager.PuffinDownloadService;

import java.io.File;

/**
 * Tracks active downloads in `entries`, keyed by download id. Progress is copied into the
 * matching DownloadDatabase and announced as a DownloadChangedEvent. Ids not in the map are
 * ignored.
 */
public final class PuffinDownloadHandler implements DownloadListener, DownloadEventReceiver.DownloadListener {

    /**
     * Maps a service download id, boxed as a Long, to its DownloadRecord; puts and removes happen
     * while holding this map's lock.
     */
    public final ArrayMap entries;
    public final Context context;
    public final AppEventBus eventBus;

    public static File buildTargetFile(final DownloadInfo downloadInfo, final String mimeType) {
        String externalDir;
        String directory;
        int dot;
        // Only storageType 3 tries the second entry of getExternalFilesDirs(null), on M or later
        // and when that entry exists and is non-null; every other case uses the public Downloads
        // directory.
        if (downloadInfo.storageType == 3) {
            File[] externalFilesDirs;
            File externalFilesDir;
            if (LemonUtilities.isSdkAtLeast(Build.VERSION_CODES.M)
                    && (externalFilesDirs = LemonUtilities.appContext.getExternalFilesDirs(null)).length > 1
                    && (externalFilesDir = externalFilesDirs[1]) != null) {
                externalDir = externalFilesDir.getAbsolutePath();
            } else {
                externalDir = null;
            }
            if (externalDir == null) {
                LemonUtilities.getDelegate();
                externalDir = null;
            }
        } else {
            externalDir = null;
        }
        if (externalDir != null) {
            directory = externalDir;
        } else {
            directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        }

        // Only the last path component is kept, so directory parts in the stored name cannot place
        // the file outside directory. An empty name, "." or ".." is replaced by a name guessed from the
        // URL and the given MIME type.
        String fileName = new File(downloadInfo.fileName).getName();
        if (fileName.isEmpty() || fileName.equals(".") || fileName.equals("..")) {
            fileName = URLUtil.guessFileName(downloadInfo.url, null, mimeType);
        }
        File file = new File(directory, fileName);
        // The counter goes before the last dot, so "a.tar.gz" becomes "a.tar (1).gz"; with no dot
        // it goes at the end, so "file" becomes "file (1)".
        dot = fileName.lastIndexOf('.');
        if (dot == -1) {
            dot = fileName.length();
        }
        String freeName = fileName;
        int counter = 1;
        // Append " (n)" before the extension until the name is free
        while (file.exists()) {
            // Each attempt is built from the original name with the next number, so "a.pdf" gives
            // "a (1).pdf", then "a (2).pdf"; ".bashrc" has its dot at index 0 and gives "
            // (1).bashrc".
            freeName = (fileName.substring(0, dot) + " (" + counter + ")" + fileName.substring(dot));
            file = new File(directory, freeName);
            counter++;
        }
        // The file is not created here, so the name is free only as of this check.
        return new File(directory, freeName);
    }

    public PuffinDownloadHandler(final Context context, final AppEventBus eventBus) {
        // Constructing a Handler requires the calling thread to have a Looper, otherwise the
        // constructor throws.
        new Handler();
        this.entries = new ArrayMap<>();
        this.context = context;
        this.eventBus = eventBus;
        final DownloadEventReceiver downloadEventReceiver = new DownloadEventReceiver(this);
        // From O onward the three-argument overload is used with RECEIVER_NOT_EXPORTED; older
        // versions register without flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.registerReceiver(downloadEventReceiver, new IntentFilter("PuffinDownloadServiceUpdate"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(downloadEventReceiver, new IntentFilter("PuffinDownloadServiceUpdate"));
        }
    }

    @Override
    public final void onRemoved(final long id) {
        // Under the map lock, asks the browser client's helper to remove the matching entry, then
        // drops the id, even when no record or client exists.
        synchronized (this.entries) {
            final DownloadRecord downloadRecord = (DownloadRecord) this.entries.getOrDefault(id, null);
            if (downloadRecord != null) {
                final BrowserClient instance = BrowserClient.sInstance;
                if (instance != null) {
                    final DownloadHelper downloadBackend = instance.helper;
                    final DownloadMetadata downloadMetadata = downloadRecord.record;
                    final String referrer = downloadMetadata.referrer;
                    // The helper is keyed by the record's startTime cast to int, which keeps the
                    // low 32 bits of the long, together with its referrer.
                    downloadBackend.remove((int) downloadMetadata.startTime, referrer);
                }
            }
            this.entries.remove(id);
        }
    }

    @Override
    public final void onProgress(final long id, final long bytesSoFar, final long totalSize, final DownloadState downloadState) {
        if (!this.entries.containsKey(id)) {
            return;
        }
        downloadState.ordinal();
        final DownloadRecord downloadRecord = (DownloadRecord) this.entries.getOrDefault(id, null);
        final boolean isPrivate = downloadRecord.isPrivate;
        final DownloadMetadata downloadMetadata = downloadRecord.record;
        // isPrivate chooses the private or normal database, and the row is addressed by the
        // metadata id.
        DownloadDatabase.get(isPrivate).updateDownload(downloadMetadata.id, bytesSoFar, totalSize, downloadState, null);
        this.eventBus.post(new DownloadChangedEvent());
        // Only non-private files are handed to the media scanner. The completion toast is shown
        // for both kinds.
        if (downloadState == DownloadState.COMPLETE) {
            if (!isPrivate) {
                // The scan client connects when it is constructed and disconnects itself after the
                // scan, so no reference to it is kept.
                new MediaScanClient(this.context, downloadMetadata.filePath, downloadMetadata.mimeType);
            }
            Toast.makeText(this.context, this.context.getString(R.string.download_complete), Toast.LENGTH_SHORT).show();
        } else if (downloadState == DownloadState.FAILED) {
            // Any state other than COMPLETE and FAILED only updates the database and posts the
            // event.
            Toast.makeText(this.context, this.context.getString(R.string.download_unsuccessful), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rebinds a service download that has no record yet. The normal database is searched first
     * and the private one second, and isPrivate records which one matched.
     */
    @Override
    public final void onResumeInterrupted(final long id, final PuffinDownloadRequest puffinDownloadRequest) {
        // An id that is already bound keeps its record, and the lookup is not repeated.
        if (this.entries.containsKey(id)) {
            return;
        }
        boolean isPrivate = false;
        final String path = puffinDownloadRequest.destinationUri.getPath();
        // Matching uses the destination path and the webpage URI, so a pair found in both
        // databases is bound to the normal one.
        DownloadMetadata item = DownloadDatabase.get(false).find(path, puffinDownloadRequest.webpageUri);
        if (item == null) {
            isPrivate = true;
            item = DownloadDatabase.get(true).find(path, puffinDownloadRequest.webpageUri);
        }

        if (item != null) {
            final DownloadRecord downloadRecord = new DownloadRecord(isPrivate, item);
            synchronized (this.entries) {
                this.entries.put(id, downloadRecord);
            }
        } else {
            // When neither database has the download, the service gets a deleteDownloadRequest
            // intent carrying this id, inside a DownloadServiceBinder that try-with-resources
            // closes afterwards.
            try (final DownloadServiceBinder databaseScope = new DownloadServiceBinder(this.context)) {
                puffinDownloadRequest.webpageUri.toString();
                final Intent intent = new Intent(this.context, PuffinDownloadService.class);
                intent.setAction("deleteDownloadRequest");
                intent.putExtra("id", id);
                this.context.startService(intent);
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
        // Asks for WRITE_EXTERNAL_STORAGE and gives StoragePermissionCallback this handler, the
        // page, the download info and the activity to handle the result.
        PermissionManager.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new StoragePermissionCallback(this, puffinPage, downloadInfo, activity));
    }

    /**
     * isPrivate selects which DownloadDatabase holds `record`.
     */
    public static final class DownloadRecord
    {
        public final boolean isPrivate;
        public DownloadMetadata record;

        public DownloadRecord(final boolean isPrivate, final DownloadMetadata record) {
            this.isPrivate = isPrivate;
            this.record = record;
        }
    }

    /**
     * Scans one file: the constructor starts the connection, the scan is requested once connected,
     * and the connection is closed when the scan completes.
     */
    public static final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient
    {
        public final String path;
        public final String mimeType;
        public final MediaScannerConnection connection;

        public MediaScanClient(final Context context, final String path, final String mimeType) {
            this.path = path;
            this.mimeType = mimeType;
            // The field is assigned before connect() because onMediaScannerConnected reads it.
            this.connection = new MediaScannerConnection(context, this);
            this.connection.connect();
        }

        @Override
        public final void onMediaScannerConnected() {
            this.connection.scanFile(this.path, this.mimeType);
        }

        @Override
        public final void onScanCompleted(final String path, final Uri uri) {
            // Disconnects once the scan finishes, which ends this client's work.
            this.connection.disconnect();
        }
    }
}
