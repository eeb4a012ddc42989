package unnamed;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Tracks cloud downloads and their notifications. The pending map is concurrent, but activeNotifications is a plain
 * HashSet and is not thread-safe.
 */
public final class DownloadManager {
    public Context context;
    public final AppEventBus eventBus;
    public final ConcurrentHashMap pendingDownloads;
    public final NotificationManager notificationManager;
    public HashSet activeNotifications;

    public static final class DownloadEntry {
        public final DownloadInfo request;
        public final boolean incognito;
        public DownloadMetadata record;

        public DownloadEntry(DownloadInfo request, boolean incognito) {
            this.request = request;
            this.incognito = incognito;
        }
    }

    public DownloadManager(Context context, AppEventBus eventBus) {
        this.pendingDownloads = new ConcurrentHashMap();
        this.activeNotifications = new HashSet();
        this.context = context;
        this.eventBus = eventBus;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public final Intent createOpenIntent(DownloadMetadata record) {
        // The action is the package name followed by ".OPEN_DOWNLOAD".
        Intent intent = new Intent(this.context.getPackageName() + ".OPEN_DOWNLOAD");
        // Kept inside the app, as a mutable PendingIntent may not carry an implicit intent (API 34).
        intent.setPackage(this.context.getPackageName());
        // Enums travel as ordinals, so the receiver must decode them with the same constant order,
        // and reordering the constants changes their meaning. state and cloudProvider must be
        // non-null.
        intent.putExtra("state", record.state.ordinal());
        intent.putExtra("cloudProvider", record.cloudProvider.ordinal());
        intent.putExtra("path", record.filePath);
        intent.putExtra("filename", record.fileName);
        return intent;
    }
}
