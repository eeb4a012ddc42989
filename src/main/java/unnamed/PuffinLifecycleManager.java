/*
 * Keeps one shared BrowserClient in step with the app's activities, and relays the client's dialog
 * and download events to the user interface. The first onActivityCreated does the one-time setup:
 * native libraries, crash handler, Chromium command line, cache cleanup, binding the download
 * service, and creating and starting the client. Other lifecycle callbacks must come after it,
 * because they use browserClient. Started, resumed and bound counts feed scheduleUpdate and
 * applyBrowserState, which suspend the client only when nothing needs it. Client prompts are
 * stored in PendingDialogState and replayed to each PuffinActivity on its first start. Download
 * callbacks update database rows, notifications and the registry's pending map.
 */
package unnamed;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentCallbacks2;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.fenvoro.app.DispatcherActivity;
import com.fenvoro.app.PuffinActivity;
import com.fenvoro.app.TaskRemovalMonitorService;
import com.fenvoro.crashReport.CrashReportManager;
import com.fenvoro.lemonade.BrowserClient;
import com.fenvoro.lemonade.LemonUtilities;
import com.fenvoro.puffinChatGPT.R;
import com.fenvoro.puffindownloadmanager.PuffinDownloadService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.chromium.base.ContextUtils;
import org.chromium.base.PathUtils;
import org.chromium.base.library_loader.LibraryLoader;
import org.chromium.base.library_loader.ProcessInitException;
import org.chromium.ui.base.Clipboard;

public class PuffinLifecycleManager
        implements Application.ActivityLifecycleCallbacks,
        BrowserClient.ClientListener,
        BrowserClient.DownloadListener,
        ServiceConnection {

    /**
     * Application context, used for system services, shared preferences, and starting, binding and
     * stopping services for the whole process.
     */
    public Context appContext;
    /**
     * Null until the first onActivityCreated calls initBrowserClient. onActivityStarted,
     * onActivityStopped, onActivityPaused and applyBrowserState dereference it without a null
     * check.
     */
    public BrowserClient browserClient;
    /**
     * Every PuffinActivity that has been created and not yet destroyed, in creation order. Client
     * callbacks fan out over this list, and onSuggestUpgrade uses only index 0.
     */
    public ArrayList<PuffinActivity> puffinActivities;
    /**
     * PuffinActivities that have started at least once and have not been destroyed. Stopping does
     * not remove them, so pending dialogs replay only on an activity's first start.
     */
    public ArrayList<Activity> activeActivities;
    /**
     * Created in the constructor with no looper argument, so it posts to the constructing thread's
     * looper. The delayed updateTask and the 500 ms resume task run there.
     */
    public Handler handler;
    /**
     * The most recently created or resumed activity of any type. It is cleared only when that same
     * activity is destroyed.
     */
    public Activity currentActivity;
    /**
     * Set by the first created PuffinActivity, then replaced by each PuffinActivity that resumes.
     * It is nulled when that activity is destroyed.
     */
    public PuffinActivity primaryActivity;

    /**
     * Counts started-but-not-stopped activities of every type. The 0 to 1 and 1 to 0 transitions
     * register and unregister the connectivity receiver and toggle the media session.
     */
    public int startedCount;
    /**
     * Counts only PuffinActivities. It rises in onActivityResumed and falls in onActivityPaused,
     * and reaching 0 answers a showing unresponsive dialog.
     */
    public int resumedCount;
    /**
     * True between onServiceConnected and onServiceDisconnected for PuffinDownloadService. While
     * true, the client is not suspended and stopServicesIfIdle does nothing.
     */
    public boolean serviceBound;
    /**
     * Last value passed to onClientStateChanged. While true, applyBrowserState never suspends the
     * client.
     */
    public boolean paused;
    /**
     * Exists only if ConnectivityManager was available at setup. It is registered only while
     * startedCount is above zero.
     */
    public ConnectivityReceiver connectivityReceiver;
    /**
     * Set when the last PuffinActivity is destroyed. The next PuffinActivity created clears it and
     * calls updateClientInfo.
     */
    public boolean needsRestore;
    public PendingDialogState dialogState;
    /**
     * Comes from the "RBS" launch extra. When non-null, initBrowserClient uses it in place of the
     * saved "server" preference.
     */
    public String rbsAddress = null;
    /**
     * Set from the "ignore-init-tab" launch extra during first setup, and never cleared in this
     * class.
     */
    public boolean ignoreInitTab;
    /**
     * Stops the resume task from starting TaskRemovalMonitorService twice. stopServicesIfIdle
     * resets it after stopping the service.
     */
    public boolean removalServiceStarted = false;

    /**
     * The suspend state applyBrowserState last applied, so a repeated call with the same result
     * returns early.
     */
    public boolean browserSuspended;
    /**
     * Created once and reused, so handler.removeCallbacks can cancel whichever delayed update is
     * still pending.
     */
    public Runnable updateTask = null;

    /**
     * The no-argument Handler needs the calling thread to have a Looper, so this must be built on
     * such a thread, normally the main thread.
     */
    public PuffinLifecycleManager(Context appContext) {
        this.appContext = appContext;
        puffinActivities = new ArrayList<PuffinActivity>();
        activeActivities = new ArrayList<Activity>();
        handler = new Handler();
        dialogState = new PendingDialogState();
    }

    @Override
    public final void onClientConnected(boolean connected) {
        dialogState.hasPendingPrompt = true;
        dialogState.promptValue = connected;

        // Clearing these means an activity started after reconnecting will not show the old
        // unresponsive dialog again.
        dialogState.dialogShowing = false;
        dialogState.dismissListener = null;
        for (PuffinActivity activity : puffinActivities) {
            if (activity.unresponsiveDialog != null) {
                activity.unresponsiveDialog.cancel();
                activity.unresponsiveDialog = null;
            }
            activity.clearUploadState(connected);
        }

        WindowManager windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        browserClient.onDisplayRotated(display);

        // Resume any interrupted downloads.
        try (DownloadServiceBinder scope = new DownloadServiceBinder(appContext)) {
            SQLiteDatabase db = scope.helper.getReadableDatabase();
            if (!DownloadQueries.queryDownloads(db, "time < ?", new String[]{String.valueOf(System.currentTimeMillis())}).isEmpty()) {
                Intent intent = new Intent(appContext, PuffinDownloadService.class);
                intent.setAction("resumeInterruptedDownload");
                // Android O and later limit plain startService from the background, so on those
                // versions the intent goes through the foreground helper instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ForegroundServiceStarter.startForegroundCompat(appContext, intent);
                } else {
                    appContext.startService(intent);
                }
            }
        }

        if (connected) {
            updateCloudStorageDownloadAsFailed();
        }
    }

    // Marks unfinished cloud storage downloads with state 4.
    private void updateCloudStorageDownloadAsFailed() {
        // The ids collected below come from the same filter that the update reuses. The update
        // therefore touches the rows the query found: a cloud provider other than 0 and a state
        // other than 1, 2 or 4.
        SQLiteOpenHelper helper = DownloadDatabase.get(false);
        ArrayList<Long> downloadIds = new ArrayList<>();
        SQLiteDatabase db = helper.getWritableDatabase();
        WhereClauseBuilder where = new WhereClauseBuilder(1);
        where.add("cloudProvider != ?");
        where.add("state != ?");
        where.add("state != ?");
        where.add("state != ?");
        String selection = where.toString();
        // The four values bind in order to the four "?" placeholders added above: provider 0, then
        // states 1, 2 and 4.
        String[] selectionArgs = {String.valueOf(0), String.valueOf(1), String.valueOf(2), String.valueOf(4)};
        Cursor cursor = db.query("downloads", new String[]{"_id"}, selection, selectionArgs, null, null, null);
        // moveToFirst returns false for an empty result, so no ids are read and no update runs.
        if (!cursor.moveToFirst()) {
            cursor.close();
        } else {
            do {
                downloadIds.add(cursor.getLong(cursor.getColumnIndex("_id")));
            } while (cursor.moveToNext());
            cursor.close();
            ContentValues values = new ContentValues();
            values.put("state", 4);
            // Uses the same selection and arguments as the query, so each matching row gets state
            // 4.
            db.update("downloads", values, selection, selectionArgs);
        }
    }

    @Override
    public final void onClientStateChanged(boolean pausing) {
        paused = pausing;
        // Playing media takes audio focus, so its loss reaches each activity's AudioFocusHandler.
        if (pausing) {
            for (PuffinActivity activity : puffinActivities) {
                ((android.media.AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE)).requestAudioFocus(
                        activity.getAudioFocusHandler(), android.media.AudioManager.STREAM_MUSIC, android.media.AudioManager.AUDIOFOCUS_GAIN);
            }
        }
        scheduleUpdate(pausing ? 0L : 10000L);
    }

    @Override
    public final void onMemoryPressure() {
        // Passes the critical running-memory trim level to every live PuffinActivity.
        for (PuffinActivity activity : puffinActivities) {
            activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        }
    }

    @Override
    public final void onServerNotResponding(boolean kill) {
        dialogState.dialogShowing = true;
        dialogState.dialogValue = kill;
        dialogState.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public final void onDismiss(DialogInterface dialog) {
                dialogState.dialogShowing = false;
                dialogState.dismissListener = null;

                for (PuffinActivity activity : puffinActivities) {
                    if (activity.unresponsiveDialog != null) {
                        activity.unresponsiveDialog.cancel();
                        activity.unresponsiveDialog = null;
                    }
                }
            }
        };

        for (PuffinActivity activity : puffinActivities) {
            activity.showUnresponsiveDialog(kill, dialogState.dismissListener);
        }
    }

    @Override
    public final void onNetworkError(int errorCode, String url, int port, String realm) {
        dialogState.hasPendingAuth = true;
        dialogState.authCode = errorCode;
        dialogState.authHost = url;
        dialogState.authPort = port;
        dialogState.authMessage = realm;
        dialogState.authListener = new DialogInterface.OnDismissListener() {
            @Override
            public final void onDismiss(DialogInterface dialog) {
                dialogState.hasPendingAuth = false;
                dialogState.authListener = null;

                for (PuffinActivity activity : puffinActivities) {
                    if (activity.authDialog != null) {
                        activity.authDialog.cancel();
                        activity.authDialog = null;
                    }
                }
            }
        };

        for (PuffinActivity activity : puffinActivities) {
            activity.showAuthDialog(errorCode, url, port, realm, dialogState.authListener);
        }
    }

    @Override
    public final void onRequireUpgrade(String title, String url) {
        dialogState.hasPendingPage = true;
        dialogState.pageTitle = title;
        dialogState.pageUrl = url;

        for (PuffinActivity activity : puffinActivities) {
            activity.showUpgradeDialog(title, url);
        }
    }

    @Override
    public final void onSuggestUpgrade(String title, String url) {
        if (puffinActivities.size() > 0) {
            PuffinActivity activity = puffinActivities.get(0);
            if (activity.upgradeDialog == null) {
                String toLoad = Uri.parse(url)
                        .buildUpon()
                        .appendQueryParameter("clientType", BrowserClient.gct())
                        .appendQueryParameter("puffinId", activity.client.gpi())
                        .appendQueryParameter("force", "0")
                        .toString();
                activity.upgradeDialog = new WebViewDialogLayout(activity, toLoad, true);
                activity.upgradeDialog.setOnChangedListener(new UpgradeDialogListener(activity, title));
            }
        }
    }

    @Override
    public final void onDownloadProgress(String uuid, long size, float progress) {
        DownloadManager registry = AppContainer.instance.downloadRegistry;
        PendingIntent contentIntent = null;
        DownloadManager.DownloadEntry entry = null;
        // The pending map is read under its own monitor, the same lock onDownloadStateChanged
        // holds when it removes finished uuids.
        synchronized (registry.pendingDownloads) {
            if (registry.pendingDownloads.containsKey(uuid)) {
                entry = (DownloadManager.DownloadEntry) registry.pendingDownloads.get(uuid);
            }
        }

        // Progress is only tracked for entries in IN_PROGRESS or IN_PROGRESS_TO_CLOUD_STORAGE state.
        // Unknown uuids and entries without a record are ignored.
        if (entry == null || entry.record == null ||
                (entry.record.state != DownloadState.IN_PROGRESS_TO_CLOUD_STORAGE
                        && entry.record.state != DownloadState.IN_PROGRESS)) {
            return;
        }

        DownloadDatabase database = DownloadDatabase.get(entry.incognito);
        // For example, size 2,000,000 at progress 25.0 gives 500,000 bytes; the cast truncates any
        // fraction.
        long fileSize = (long) (size * progress / 100.f);
        entry.record.downloadedBytes = fileSize;
        database.updateDownload(
                entry.record.id,
                fileSize,
                size,
                null,
                null);
        // Update notification
        long currTime = System.currentTimeMillis();
        NotificationCompat.Builder builder = NotificationFactory.create(registry.context, registry.notificationManager);
        builder.setSmallIcon(android.R.drawable.stat_sys_download);
        builder.setWhen(currTime);
        builder.setOngoing(true);
        // Set up download opening intent
        Intent intent = registry.createOpenIntent(entry.record);
        // The id comes from the record's id and the "Download" tag, the same as in
        // onDownloadStateChanged. This way progress and state updates replace one notification.
        int notificationId = NotificationIdGenerator.generateId((int) entry.record.id, "Download");
        // Android S and later require an explicit mutability flag. FLAG_CANCEL_CURRENT replaces
        // any earlier intent with the same request code. When restricted, no content intent is
        // set.
        if (!LemonUtilities.isRestricted()) {
            contentIntent = PendingIntent.getActivity(registry.context, notificationId, intent,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                            ? PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE
                            : PendingIntent.FLAG_CANCEL_CURRENT);
        }

        // The total comes from the record, not from the size argument just written. A total of
        // zero or less is treated as unknown, and only the kilobytes received are shown.
        long totalSize = entry.record.totalBytes;
        if (totalSize <= 0L) {
            // Just display number received as progress string
            builder.setContentTitle(entry.record.fileName);
            // For example, 512,000 downloaded bytes shows as 500 KB, since the division result is
            // truncated by the int cast.
            builder.setContentText((int) (entry.record.downloadedBytes / 1024.0) + " KB");
            // Try to open the downloaded file when notification is clicked.
            if (contentIntent != null) {
                builder.setContentIntent(contentIntent);
            }
            registry.notificationManager.notify(notificationId, builder.build());
            registry.activeNotifications.add(notificationId);
        } else {
            // For example, 500,000 of 2,000,000 bytes gives 25. The double division avoids the
            // zero that integer division would give.
            int percent = (int) (100.0 * (entry.record.downloadedBytes / (double) totalSize));

            Uri uri = Uri.parse(entry.record.url);
            builder.setContentTitle(uri.getHost());
            String name = entry.record.fileName;
            if (entry.record.state == DownloadState.IN_PROGRESS_TO_CLOUD_STORAGE) {
                name = "("
                        + registry.context.getString(R.string.to_cloud_storage)
                        + ") "
                        + name;
            }
            // IN_PROGRESS gets the preparing label, and the cloud-storage state gets the
            // downloading label. A cloud download therefore carries both its downloading label and
            // the cloud-storage label before the file name.
            builder.setContentTitle((entry.record.state == DownloadState.IN_PROGRESS ? "("
                    + registry.context.getString(R.string.preparing)
                    + ") " : "("
                    + registry.context.getString(R.string.downloading)
                    + ") ") + name);
            // A determinate bar out of 100 matches the percent computed above.
            builder.setProgress(100, percent, false);

            if (contentIntent != null) {
                builder.setContentIntent(contentIntent);
            }
            registry.notificationManager.notify(notificationId, builder.build());
            registry.activeNotifications.add(notificationId);
        }

        // Posted after every accepted progress update, so listeners on the bus can refresh
        // download views.
        registry.eventBus.post(new DownloadChangedEvent());
    }

    @Override
    public final void onDownloadStateChanged(String uuid, String filename, String stage, String errorCode, String path) {
        DownloadManager registry = AppContainer.instance.downloadRegistry;
        DownloadManager.DownloadEntry entry = null;
        synchronized (registry.pendingDownloads) {
            if (registry.pendingDownloads.containsKey(uuid)) {
                entry = (DownloadManager.DownloadEntry) registry.pendingDownloads.get(uuid);
            }
        }

        if (entry == null) {
            return;
        }
        DownloadState state = DownloadState.UNKNOWN;
        long currTime = System.currentTimeMillis();
        DownloadDatabase database = DownloadDatabase.get(entry.incognito);
        // Despite its name, this file name is used in the notification title for every state. Only
        // E_NOT_START swaps in the callback's filename.
        String failedFilename = entry.request.fileName;
        // Use cloud provider if it's not UNKNOWN otherwise empty string.
        String cloudProviderBrandName = "";
        if (entry.request.cloudProvider != DownloadInfo.CloudProvider.UNKNOWN) {
            cloudProviderBrandName = entry.request.cloudProvider.brandName;
        }

        // A new BEGIN for the same uuid first removes the earlier row; the record's id
        // is its _id. The insert runs under the database lock, and the record read back
        // becomes the entry's record.
        if (stage.equals("BEGIN")) {
            // Drop the previous record of this entry.
            if (entry.record != null) {
                long recordId = entry.record.id;
                SQLiteDatabase db = database.getWritableDatabase();
                // The id is a long, so the concatenated clause matches exactly that row. Without
                // the delete, each repeated BEGIN would leave another row behind.
                db.delete("downloads", "_id = " + recordId, null /* whereArgs */);
            }
            DownloadMetadata metadata;
            // Locking the database object keeps the insert and its read-back together, apart from
            // other code that locks the same object.
            synchronized (database) {
                SQLiteDatabase db = database.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("filename", entry.request.fileName);
                values.put("path", "");
                values.put("webpage", entry.request.url);
                values.put("time", currTime);
                values.put("size", entry.request.size);
                values.put("currentSize", 0);
                values.put("cloudProvider", entry.request.cloudProvider.ordinal());
                // The row starts with state 0 and zero progress. The update further down then sets
                // it to IN_PROGRESS.
                values.put("state", 0);
                values.put("cookie", entry.request.cookie);
                values.put("mimetype", entry.request.mimeType);
                values.put("referrer", entry.request.referrer);
                values.put("userAgent", "");
                values.put("rbsAddr", entry.request.rbsAddr);
                values.put("rbsPort", entry.request.rbsPort);
                values.put("canceled", 0);
                // insert returns the new row id, and getDownload reads that row back as the
                // entry's metadata.
                metadata = database.getDownload(db.insert("downloads", null /* nullColumnHack */, values));
            }
            entry.record = metadata;
            state = DownloadState.IN_PROGRESS;
        } else if (stage.equals("IN_MANGO")) {
            state = DownloadState.IN_PROGRESS_TO_CLOUD_STORAGE;
        } else if (stage.equals("IN_CLOUD_STORAGE")) {
            // This stage expects entry.record to exist already, meaning BEGIN came first for this
            // uuid. The path is kept as the record's message.
            entry.record.message = path;
            state = DownloadState.COMPLETE;
        } else if (stage.equals("FAILED")) {
            state = DownloadState.FAILED;
            // Handle known errors
            if (errorCode.equals("E_NOT_START")) {
                // This code shows no toast; it only makes the failed name use the callback's
                // filename. Unlisted error codes also fail without a message.
                failedFilename = filename;
            } else if (errorCode.equals("E_FILE_TOO_LARGE") ||
                    errorCode.equals("E_PEACH_ERROR_BUFFER_FULL") ||
                    errorCode.equals("E_PEACH_ERROR_CLOUD_STORAGE_FULL") ||
                    errorCode.equals("E_PEACH_ERROR_CLOUD_STORAGE_AUTH_FAILED")) {
                // Starts from the file-too-large text and switches to a matching resource for the
                // other three codes. The format gets the file name, then the brand name, which is
                // empty for UNKNOWN providers.
                int stringResId = R.string.download_file_too_large;
                if (errorCode.equals("E_PEACH_ERROR_BUFFER_FULL")) {
                    stringResId = R.string.download_error_peach_buffer_full;
                } else if (errorCode.equals("E_PEACH_ERROR_CLOUD_STORAGE_FULL")) {
                    stringResId = R.string.download_error_cloud_storage_full;
                } else if (errorCode.equals("E_PEACH_ERROR_CLOUD_STORAGE_AUTH_FAILED")) {
                    stringResId = R.string.download_error_cloud_storage_auth_failed;
                }
                String text = registry.context.getString(stringResId);
                String message = String.format(text, failedFilename, cloudProviderBrandName);
                Toast.makeText(registry.context, message, Toast.LENGTH_LONG).show();
                if (entry.record != null) {
                    entry.record.message = message;
                }
            }
        }
        if (entry.record != null) {
            // Since UNKNOWN never passes this check, only the four mapped states update the row
            // and notification.
            if (state == DownloadState.IN_PROGRESS
                    || state == DownloadState.IN_PROGRESS_TO_CLOUD_STORAGE
                    || state == DownloadState.COMPLETE
                    || state == DownloadState.FAILED) {
                entry.record.state = state;
                database.updateDownload(
                        entry.record.id,
                        null /* currentSize */,
                        null /* size */,
                        state,
                        entry.record.message);

                // Unlike the toast above, this reads brandName directly, without the empty-string
                // fallback.
                String name = failedFilename + " (in " + entry.request.cloudProvider.brandName + ")";
                // Update notification
                NotificationCompat.Builder builder = NotificationFactory.create(registry.context, registry.notificationManager);
                builder.setSmallIcon(R.drawable.stat_download_in_progress);
                builder.setWhen(currTime);
                // Zero max and progress remove any bar left by onDownloadProgress, because this
                // notification reuses the same id.
                builder.setProgress(0, 0, false);

                if (state == DownloadState.IN_PROGRESS) {
                    // Only the initial BEGIN state stays ongoing. Every later state can be swiped
                    // away and auto-cancels on tap.
                    builder.setOngoing(true);
                    builder.setContentTitle(name);
                    builder.setContentText("...");
                } else {
                    builder.setOngoing(false);
                    builder.setAutoCancel(true);

                    if (state == DownloadState.COMPLETE) {
                        builder.setSmallIcon(R.drawable.stat_download_complete);
                        builder.setContentTitle(name);
                        builder.setContentText(registry.context.getString(R.string.download_complete));

                        Toast.makeText(registry.context, registry.context.getString(R.string.download_complete), Toast.LENGTH_SHORT).show();
                    } else if (state == DownloadState.UNKNOWN) {
                        builder.setContentTitle(name);
                        builder.setContentText(registry.context.getString(R.string.download_unknown));
                    } else if (state == DownloadState.IN_PROGRESS_TO_CLOUD_STORAGE) {
                        String cloudStorage = String.format(
                                registry.context.getString(R.string.download_in_progress_to_cloud_storage),
                                entry.request.cloudProvider.brandName);
                        builder.setContentTitle(name);
                        builder.setContentText(cloudStorage);
                        Toast.makeText(registry.context, registry.context.getString(R.string.start_downloading), Toast.LENGTH_SHORT).show();
                    } else {
                        // Show error downloading the file.
                        builder.setSmallIcon(R.drawable.stat_download_failed);
                        builder.setContentTitle(name);
                        builder.setContentText(registry.context.getString(R.string.download_unsuccessful));
                    }
                }

                // The same id as in onDownloadProgress, so this notification replaces the progress
                // one for this record.
                int notificationId = NotificationIdGenerator.generateId((int) entry.record.id, "Download");
                Intent intent = registry.createOpenIntent(entry.record);
                // When restricted, only a completed download gets a tap action. Otherwise every
                // state gets one.
                if (!LemonUtilities.isRestricted() || state == DownloadState.COMPLETE) {
                    // Try to open the downloaded file when notification is clicked.
                    builder.setContentIntent(PendingIntent.getActivity(registry.context, notificationId, intent,
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                                    ? PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE
                                    : PendingIntent.FLAG_CANCEL_CURRENT));
                }
                registry.notificationManager.notify(notificationId, builder.build());
                // Track the notification so it can be cancelled later.
                registry.activeNotifications.add(notificationId);

                registry.eventBus.post(new DownloadChangedEvent());
            }
        }

        // Remove finished downloads from the pending map.
        if (state == DownloadState.COMPLETE || state == DownloadState.FAILED) {
            synchronized (registry.pendingDownloads) {
                registry.pendingDownloads.remove(uuid);
            }
        }
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        Intent launcherIntent = activity.getIntent();

        if (browserClient == null) {
            // A library load failure is ignored here. A failure in LibraryLoader initialization
            // further down ends the process.
            try {
                System.loadLibrary("ffmpeg");
                System.loadLibrary("puffin");
            } catch (UnsatisfiedLinkError e) {
            }

            // Override App's default exception handler.
            if (LemonUtilities.defaultExceptionHandler == null) {
                // The previous default handler is saved only once, so a repeated setup cannot wrap
                // CrashHandler around itself.
                LemonUtilities.defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
                Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
            }

            LemonUtilities.delegate = null;

            // Create common location for app files.
            {
                PackageManager pm = appContext.getPackageManager();
                String packageName = appContext.getPackageName();
                try {
                    // The data directory gets a trailing separator, so files can be named by
                    // appending to it directly.
                    String dataDir = pm.getApplicationInfo(packageName, 0).dataDir + File.separator;
                    BrowserClient.ad(dataDir);
                    LemonUtilities.dataDir = dataDir;
                } catch (PackageManager.NameNotFoundException e) {
                }
            }

            // Handle start command line.
            {
                ArrayList<String> command = new ArrayList<String>();
                // Chromium's CommandLine treats the first element as the program name, so the real
                // switches start at the second element.
                command.add("");  // Dummy command line.
                command.add("--in-process-gpu");

                boolean syncDev = false;
                // When the extra is present, its value is saved. Otherwise the saved value is
                // used, defaulting to false, so a setting from one launch carries over to later
                // launches.
                if (launcherIntent.hasExtra("puffin-sync-dev")) {
                    syncDev = launcherIntent.getBooleanExtra("puffin-sync-dev", false);
                    SharedPreferences prefs = appContext.getSharedPreferences("puffin_sync", Context.MODE_PRIVATE);
                    prefs.edit().putBoolean("dev", syncDev).apply();
                } else {
                    SharedPreferences prefs = appContext.getSharedPreferences("puffin_sync", Context.MODE_PRIVATE);
                    syncDev = prefs.getBoolean("dev", false);
                }

                if (syncDev) {
                    command.add("--puffin-sync-dev");
                }

                if (launcherIntent.getBooleanExtra("disable-aux-conn", false)) {
                    command.add("--disable-aux-conn");
                }

                if (launcherIntent.getBooleanExtra("enable-compositor-clip-paint", false)) {
                    command.add("--enable-compositor-clip-paint");
                }

                int trialLimit = launcherIntent.getIntExtra("trial-limit", 0);
                // Zero or negative limits, including a missing extra, add no switch.
                if (trialLimit > 0) {
                    command.add("--trial-limit=" + trialLimit);
                }

                try {
                    ApplicationInfo appInfo = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
                    // A missing key reads as 0 and adds no switch. For example, 320 dpi gives a
                    // scale factor of 2.0, since 160 dpi is scale 1.
                    int dpi = appInfo.metaData.getInt("force_density_dpi");

                    if (dpi != 0) {
                        command.add("--force-device-scale-factor=" + (dpi / 160f));
                    }
                } catch (PackageManager.NameNotFoundException e) {
                }

                String[] args = new String[command.size()];
                command.toArray(args);
                org.chromium.base.CommandLine.init(args);
            }

            ContextUtils.initApplicationContext(appContext);
            PathUtils.setPrivateDataDirectorySuffix();

            try {
                LibraryLoader.getInstance().ensureInitialized();
            } catch (ProcessInitException e) {
                // Without the native library the client cannot run, so the process exits with
                // status -1.
                System.exit(-1);
            }

            ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                connectivityReceiver = new ConnectivityReceiver();
            }
            {
                Context context = appContext;
                boolean forceUpdate = launcherIntent.getBooleanExtra("forceUpdate", false);
                int currentVersionCode = BuildInfo.versionCode;

                // The certificate directory, both font directories and crash reports are wiped
                // when the launch forces an update or proxyIndex is below the version code.
                if (forceUpdate || LemonUtilities.proxyIndex < LemonUtilities.getVersionCode()) {
                    File cert = context.getDir("certificate", Context.MODE_PRIVATE);
                    LemonUtilities.deleteRecursively(cert);

                    File fonts = new File(context.getExternalFilesDir(null), "fonts");
                    LemonUtilities.deleteRecursively(fonts);

                    fonts = context.getDir("fonts", Context.MODE_PRIVATE);
                    LemonUtilities.deleteRecursively(fonts);

                    CrashReportManager.Holder.INSTANCE.crashHandler.clearReports(context, 0);
                }
            }

            // Clean tmp dir.
            {
                // Deleted on every cold setup, so files left in tmp never survive a process
                // restart.
                File temp = new File(appContext.getExternalFilesDir(null), "tmp");
                LemonUtilities.deleteRecursively(temp);
            }

            {
                File nomedia = new File(appContext.getExternalFilesDir(null), ".nomedia");
                try {
                    // An empty .nomedia file makes media scanners skip this directory. If the file
                    // already exists, createNewFile returns false and nothing changes.
                    nomedia.createNewFile();
                } catch (IOException e) {
                }
            }

            String rbsIntentAddress = launcherIntent.getStringExtra("RBS");
            if (rbsIntentAddress != null) {
                rbsAddress = rbsIntentAddress;
            }

            if (launcherIntent.getBooleanExtra("ignore-init-tab", false)) {
                ignoreInitTab = true;
            }

            // Flag 0 omits BIND_AUTO_CREATE, so this bind does not start the service.
            // onServiceConnected arrives only while the service is running.
            appContext.bindService(new Intent(appContext, PuffinDownloadService.class), this, 0);
            // Must run before the crash reporter and start, because both use the client fields it
            // sets.
            initBrowserClient();

            // Breakpad is on unless the launch extras set it to false, or a marker file exists in
            // the public Downloads directory.
            boolean isBreakpadEnabled = launcherIntent.getExtras() == null
                    || launcherIntent.getExtras().getBoolean("breakpad", true);
            File breakpadFile = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS), "PuffinDisableBreakpad");

            isBreakpadEnabled &= !breakpadFile.exists();
            if (isBreakpadEnabled) {
                CrashReportManager manager = CrashReportManager.Holder.INSTANCE;
                manager.crashHandler.install(appContext.getFilesDir().toString());
            }

            // Started only after initBrowserClient has registered this object as a client and
            // download listener.
            browserClient.start();
        }

        if (activity instanceof PuffinActivity) {
            if (primaryActivity == null) {
                primaryActivity = (PuffinActivity) activity;
            }
            // This is the first PuffinActivity since the last one was destroyed, so the client's
            // info is refreshed once.
            if (needsRestore) {
                needsRestore = false;
                browserClient.updateClientInfo();
            }
            puffinActivities.add((PuffinActivity) activity);
        }

        currentActivity = activity;

        if (activity instanceof DispatcherActivity) {
            DispatcherActivity dispatcher = (DispatcherActivity) activity;
            Intent intent = dispatcher.getIntent();
            String intentAction = intent.getAction();

            // For a SHOW_TAB intent, the live activity that owns the page with the given routing
            // id (default -1) is found. Its task is brought to the front, any failure is
            // swallowed, and the intent is forwarded to it.
            if (intentAction != null && intentAction.equals(appContext.getPackageName() + ".SHOW_TAB")) {
                int routingId = intent.getIntExtra("routingId", -1);
                PuffinActivity puffinActivity = null;

                for (PuffinActivity candidate : puffinActivities) {
                    if (candidate.getPage(routingId) != null) {
                        puffinActivity = candidate;
                        break;
                    }
                }

                if (puffinActivity != null) {
                    try {
                        ((ActivityManager) appContext.getSystemService(Activity.ACTIVITY_SERVICE)).moveTaskToFront(puffinActivity.getTaskId(), 0);
                    } catch (Exception e) {
                    }

                    String action = intent.getAction();
                    if (action == null || !action.equals(Intent.ACTION_MAIN)) {
                        puffinActivity.onNewIntent(intent);
                    }
                }

                // Zero animations, so passing through the dispatcher shows no transition.
                dispatcher.overridePendingTransition(0, 0);
            }
        }
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        if (activity instanceof PuffinActivity) {
            if (activity == primaryActivity) {
                primaryActivity = null;
            }

            puffinActivities.remove(activity);
            activeActivities.remove(activity);

            if (puffinActivities.size() == 0) {
                needsRestore = true;
            }
        }

        if (activity == currentActivity) {
            currentActivity = null;
        }
        stopServicesIfIdle();
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        if (activity instanceof PuffinActivity) {
            PuffinActivity puffinActivity = (PuffinActivity) activity;

            if (puffinActivity.unresponsiveDialog != null) {
                puffinActivity.unresponsiveDialog.cancel();
                puffinActivity.unresponsiveDialog = null;
            }

            if (--resumedCount == 0 && dialogState.dialogShowing) {
                dialogState.dialogShowing = false;
                browserClient.respondServerNotResponding(dialogState.dialogValue, true);
            }
        }
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        if (activity instanceof PuffinActivity) {
            resumedCount++;
            primaryActivity = (PuffinActivity) activity;
            // Wait 500 ms before starting the removal monitor and refreshing the clipboard.
            handler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    if (resumedCount > 0) {
                        if (!removalServiceStarted) {
                            appContext.startService(new Intent(appContext,
                                    TaskRemovalMonitorService.class));
                            removalServiceStarted = true;
                        }

                        Clipboard.getInstance().onPrimaryClipChanged();
                        ClipboardHolder.clipListener.onPrimaryClipChanged();
                    }
                }
            }, 500);
        }

        currentActivity = activity;
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        if (startedCount++ == 0) {
            if (connectivityReceiver != null) {
                appContext.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            }

            browserClient.setMediaSessionEnabled(true);

            scheduleUpdate(0L);
        }

        // The contains check ensures pending prompts, dialogs, upgrade and auth requests replay
        // only on an activity's first start. A restarted activity does not see them again.
        if (activity instanceof PuffinActivity
                && !activeActivities.contains(activity)) {
            activeActivities.add(activity);

            PuffinActivity puffinActivity = (PuffinActivity) activity;

            // Handle pending dialog.
            {
                if (dialogState.hasPendingPrompt) {
                    puffinActivity.clearUploadState(dialogState.promptValue);
                }

                if (dialogState.dialogShowing) {
                    puffinActivity.showUnresponsiveDialog(
                            dialogState.dialogValue, dialogState.dismissListener
                    );
                }

                if (dialogState.hasPendingPage) {
                    puffinActivity.showUpgradeDialog(dialogState.pageTitle, dialogState.pageUrl);
                }

                if (dialogState.hasPendingAuth) {
                    puffinActivity.showAuthDialog(dialogState.authCode, dialogState.authHost,
                            dialogState.authPort, dialogState.authMessage, dialogState.authListener);
                }
            }
        }
    }

    @Override
    public final void onActivityStopped(Activity activity) {

        if (--startedCount == 0) {
            if (connectivityReceiver != null) {
                appContext.unregisterReceiver(connectivityReceiver);
            }
            browserClient.setMediaSessionEnabled(false);
            scheduleUpdate(10000L);
        }
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        if (name.getClassName().equals(PuffinDownloadService.class.getCanonicalName())) {
            this.serviceBound = true;
            scheduleUpdate(0L);
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        if (name.getClassName().equals(PuffinDownloadService.class.getCanonicalName())) {
            this.serviceBound = false;
            scheduleUpdate(10000L);
            stopServicesIfIdle();
            // Bind the download service again.
            appContext.bindService(new Intent(appContext, PuffinDownloadService.class), this, 0);
        }
    }

    // Lifecycle management of BrowserClient:
    public void initBrowserClient() {
        BrowserConfig browserConfig = new BrowserConfig(appContext, this);
        // The address saved from the hidden RBS dialog; the "RBS" extra wins over it.
        String address = PreferenceManager.getDefaultSharedPreferences(appContext).getString("server", "");
        if (rbsAddress != null) {
            address = rbsAddress;
        }
        if (BrowserClient.sInstance == null) {
            BrowserClient.sInstance = new BrowserClient(appContext, browserConfig, address);
        }
        browserClient = BrowserClient.sInstance;

        browserClient.clientListeners.addObserver(this);
        browserClient.downloadListeners.addObserver(this);
    }

    /**
     * Runs only when the download service is unbound and no PuffinActivity is alive. It stops the
     * removal monitor and cancels every tracked download notification, ongoing ones included, then
     * empties the tracking list.
     */
    public final void stopServicesIfIdle() {
        if (!serviceBound && puffinActivities.size() == 0) {
            if (browserClient != null) {
                browserClient.checkLicense();
            }
            appContext.stopService(new Intent(appContext, TaskRemovalMonitorService.class));
            removalServiceStarted = false;
            DownloadManager registry = AppContainer.instance.downloadRegistry;
            Iterator<Integer> it = registry.activeNotifications.iterator();
            while (it.hasNext()) {
                int notificationId = it.next();
                registry.notificationManager.cancel(notificationId);
            }
            registry.activeNotifications.clear();
        }
    }

    /**
     * Keeps at most one delayed update pending by cancelling the previous one first. A zero delay
     * runs applyBrowserState at once on the calling thread. For example, a stop schedules 10000
     * ms, and a start 3 s later cancels it and applies immediately.
     */
    public final void scheduleUpdate(long delay) {
        if (updateTask == null) {
            updateTask = new Runnable() {

                @Override
                public final void run() {
                    applyBrowserState();
                }

            };
        }
        handler.removeCallbacks(updateTask);
        if (delay == 0L) {
            applyBrowserState();
        } else {
            handler.postDelayed(updateTask, delay);
        }
    }

    public final void applyBrowserState() {
        // Suspends only when no activity is started, the download service is unbound and the
        // client is not paused. For example, after the last stop with the service bound, suspend
        // is false and nothing changes.
        boolean suspend = startedCount == 0 && !serviceBound && !paused;
        if (browserSuspended == suspend) {
            return;
        }

        if (suspend) {
            browserClient.sc();
            browserClient.startIdleTimer(browserClient.locationTimeoutMs);
            browserClient.enabled = true;
        } else {
            // stopIdleTimer runs only when enabled is true, which is set together with
            // startIdleTimer in the suspend branch, so the two calls stay paired.
            if (browserClient.enabled) {
                browserClient.stopIdleTimer();
            }
            browserClient.enabled = false;
            browserClient.rc();
        }
        browserSuspended = suspend;
    }

    /**
     * One snapshot per kind of client prompt: the connection prompt, the unresponsive dialog, the
     * upgrade page and the auth request. The client callbacks above fill it, and onActivityStarted
     * replays it. Dismiss listeners, or a new connection for the unresponsive dialog, clear the
     * flags that can be cleared.
     */
    public final class PendingDialogState {
        public boolean hasPendingPrompt;
        public boolean promptValue;

        public boolean dialogShowing;
        public boolean dialogValue;
        public DialogInterface.OnDismissListener dismissListener;

        public boolean hasPendingPage;
        public String pageTitle;
        public String pageUrl;

        public boolean hasPendingAuth;
        public int authCode;
        public String authHost;
        public int authPort;
        public String authMessage;
        public DialogInterface.OnDismissListener authListener;
    }
}
