package unnamed;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Tracks download notifications. The notification map is concurrent, but activeIds is a plain
 * HashSet and is not thread-safe.
 */
public final class DownloadManager {
    public Context context;
    public final DownloadListener callbacks;
    public final ConcurrentHashMap notifications;
    public final NotificationManager notificationManager;
    public HashSet activeIds;

    public static final class DownloadEntry {
        public final DownloadInfo task;
        public final boolean silent;
        public DownloadRecord info;

        public DownloadEntry(DownloadInfo task, boolean silent) {
            this.task = task;
            this.silent = silent;
        }
    }

    public DownloadManager(Context context, EventSink callbacks) {
        this.notifications = new ConcurrentHashMap();
        this.activeIds = new HashSet();
        this.context = context;
        this.callbacks = callbacks;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public final Intent buildOpenIntent(DownloadRecord record) {
        // The action is the package name followed by ".OPEN_DOWNLOAD".
        Intent intent = new Intent(this.context.getPackageName() + ".OPEN_DOWNLOAD");
        // Enums travel as ordinals, so the receiver must decode them with the same constant order,
        // and reordering the constants changes their meaning. state and cloudProvider must be
        // non-null.
        intent.putExtra("state", record.state.ordinal());
        intent.putExtra("cloudProvider", record.cloudProvider.ordinal());
        intent.putExtra("path", record.path);
        intent.putExtra("filename", record.filename);
        return intent;
    }
}
