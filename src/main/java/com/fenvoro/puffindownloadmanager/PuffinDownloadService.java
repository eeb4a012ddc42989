/*
 * Runs downloads in the background as an Android service driven by action intents. onStartCommand
 * enqueues, pauses, resumes and deletes the tasks kept in the downloads list. It also restarts
 * downloads left in the database after an interruption and removes stored entries by tag. Workers
 * run on a pool of four threads and report back through the notify callbacks, which update the
 * database, broadcast a PuffinDownloadServiceUpdate intent and post notification work to the UI
 * thread. foregroundId and the notifications map of weak references track foreground state, and
 * each non-null command ends by stopping the service if no tasks are listed.
 */
package com.fenvoro.puffindownloadmanager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.fenvoro.lemonade.BrowserClient;
import com.fenvoro.puffinChatGPT.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.chromium.base.ThreadUtils;

import unnamed.DownloadNotifyTask;
import unnamed.DownloadQueries;
import unnamed.DownloadState;
import unnamed.DownloadTask;
import unnamed.FailedNotifyTask;
import unnamed.NotificationFactory;
import unnamed.NotificationIdGenerator;
import unnamed.PausedNotifyTask;
import unnamed.ProgressNotifyTask;
import unnamed.RemovedNotifyTask;
import androidx.core.app.NotificationCompat;
import androidx.collection.ArrayMap;

public class PuffinDownloadService extends Service implements DownloadTaskAsync.DownloadCallback {
    /**
     * Key for the generic notification shown while interrupted downloads restart. clearForeground
     * acts only when this key holds the foreground.
     */
    private static final int foregroundNotificationId = -10;
    /**
     * Created in onCreate and closed in onDestroy; every command and notify path uses it.
     */
    public DownloadQueries database;
    /**
     * The tasks this service currently owns. When the list is empty, stopIfIdle stops the service.
     */
    public final ArrayList<DownloadTask> downloads = new ArrayList<DownloadTask>();
    /**
     * At most four transfers run at once; further tasks wait in the pool's queue.
     */
    public final ExecutorService executor = Executors.newFixedThreadPool(4);
    /**
     * Raw notification key that holds the foreground slot, or null when the service is not in the
     * foreground.
     */
    public Integer foregroundId;

    /**
     * Candidate foreground notifications keyed by raw id. The weak references let the
     * notifications be collected, and updateForeground prunes the dead entries.
     */
    public final ArrayMap<Integer, WeakReference<Notification>> notifications = new ArrayMap<Integer, WeakReference<Notification>>();

    /**
     * Hands the foreground slot to the first live notification in map order and prunes dead
     * references found before it. Like the other foreground methods it must run on the UI thread,
     * because foregroundId and the map have no locking.
     */
    public final void updateForeground() {
        ThreadUtils.assertOnUiThread();
        stopForegroundNotification();
        // Nothing is left to promote, so the service stays in the background.
        if (notifications.isEmpty()) {
            return;
        }
        ArrayList<Integer> entriesToRemove = new ArrayList<>();
        Notification notification = null;
        Integer targetNotificationId = null;
        // The scan stops at the first live reference, so dead entries after it wait for a later
        // call.
        Iterator<Map.Entry<Integer, WeakReference<Notification>>> iter = notifications.entrySet().iterator();
        while (true) {
            if (!iter.hasNext()) {
                break;
            }
            Map.Entry<Integer, WeakReference<Notification>> entry = iter.next();
            if (entry.getValue().get() != null) {
                targetNotificationId = entry.getKey();
                notification = entry.getValue().get();
                break;
            } else {
                entriesToRemove.add(entry.getKey());
            }
        }
        // Removal happens after the scan, so the map is not changed while its iterator is open.
        Iterator<Integer> it2 = entriesToRemove.iterator();
        while (it2.hasNext()) {
            notifications.remove(it2.next());
        }
        if (targetNotificationId != null && notification != null) {
            // The system sees the id only after generateId with "Download". foregroundId keeps
            // the raw key.
            startForeground(NotificationIdGenerator.generateId(targetNotificationId, "Download"), notification);
            foregroundId = targetNotificationId;
        }
    }

    /**
     * Stops and cancels only when the generic resume notification holds the foreground. A
     * foreground owned by a single download is left as it is.
     */
    public final void clearForeground() {
        if (foregroundId == null || foregroundId != foregroundNotificationId) {
            return;
        }
        stopForegroundNotification();
        ((NotificationManager)getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NotificationIdGenerator.generateId(foregroundNotificationId, "Download"));
    }

    /**
     * Linear search by id; returns null when no listed task matches.
     */
    public final DownloadTask findDownload(long downloadId) {
        for (DownloadTask task : downloads) {
            if (task.id == downloadId) {
                return task;
            }
        }
        return null;
    }

    /**
     * The broadcast goes out on the calling thread, and the notification update is posted to the
     * UI thread.
     */
    public final void notifyFailed(DownloadTask downloadTask, long currentBytes, long totalBytes, Throwable error) {
        broadcastUpdate(downloadTask, currentBytes, totalBytes, DownloadState.FAILED);
        ThreadUtils.runOnUiThread(new FailedNotifyTask(this, downloadTask, error));
    }

    public final void notifyProgress(DownloadTask downloadTask, long currentBytes, long totalBytes) {
        int percentProgress = 0;
        if (totalBytes > 0) {
            // Computed in double and then truncated, so 1,536 of 4,096 bytes gives 37. A total of
            // zero or less reports 0.
            percentProgress = (int)(100 * (currentBytes / (double)totalBytes));
        }
        database.updateDownload(downloadTask.id, currentBytes, totalBytes, null);
        broadcastUpdate(downloadTask, currentBytes, totalBytes, DownloadState.IN_PROGRESS);
        ThreadUtils.runOnUiThread(new ProgressNotifyTask(this, downloadTask, percentProgress));
    }

    public final void notifyStarted(DownloadTask downloadTask, long fileStart, long fileSize, String etag) {
        // Saves the start offset, size and etag reported when the transfer begins, then broadcasts
        // START.
        database.updateDownload(downloadTask.id, fileStart, fileSize, etag);
        broadcastUpdate(downloadTask, fileStart, fileSize, DownloadState.START);
        ThreadUtils.runOnUiThread(new DownloadNotifyTask(this, downloadTask));
    }

    /**
     * Does nothing if a notification already holds the foreground. Otherwise it takes the slot and
     * records the notification as a candidate for later handovers.
     */
    public final void startForegroundFor(int notifyId, Notification notification) {
        ThreadUtils.assertOnUiThread();
        if (foregroundId != null) {
            return;
        }
        startForeground(NotificationIdGenerator.generateId(notifyId, "Download"), notification);
        notifications.put(notifyId, new WeakReference<Notification>(notification));
        foregroundId = notifyId;
    }

    /**
     * Removing the entry first stops updateForeground from promoting the same notification again.
     * On API 24+ it stops with STOP_FOREGROUND_DETACH. Older releases pass false. Both keep the
     * notification shown.
     */
    public final void stopForegroundNotification() {
        ThreadUtils.assertOnUiThread();
        if (foregroundId != null) {
            if (notifications.containsKey(foregroundId)) {
                notifications.remove(foregroundId);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                stopForeground(Service.STOP_FOREGROUND_DETACH);
            } else {
                stopForeground(false);
            }
            foregroundId = null;
        }
    }

    /**
     * Stops only when no tasks are listed, so running or paused tasks keep the service alive.
     */
    public final void stopIfIdle() {
        ThreadUtils.assertOnUiThread();
        if (downloads.size() == 0) {
            stopForegroundNotification();
            stopSelf();
        }
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        this.database = new DownloadQueries(getApplicationContext());
    }

    @Override
    public final void onDestroy() {
        // A new instance makes its own pool, so this one's threads end here.
        executor.shutdownNow();
        this.database.close();
        super.onDestroy();
    }

    /**
     * Receivers get willRemove before the task leaves the list. With keepDatabase false, the
     * stored row is deleted as well.
     */
    public final void removeDownload(DownloadTask task, boolean keepDatabase) {
        ThreadUtils.assertOnUiThread();
        Intent intent = new Intent("PuffinDownloadServiceUpdate");
        intent.putExtra("eventName", "willRemove");
        intent.putExtra("downloadId", task.id);
        getApplicationContext().sendBroadcast(intent);
        downloads.remove(task);
        if (!keepDatabase) {
            database.deleteDownload(task.id);
        }
    }

    /**
     * The state is sent as its ordinal, so receivers depend on the order of the DownloadState
     * constants.
     */
    public final void broadcastUpdate(DownloadTask download, long loaded, long totalSize, DownloadState state) {
        Intent intent = new Intent("PuffinDownloadServiceUpdate");
        intent.putExtra("eventName", "didUpdate");
        intent.putExtra("downloadId", download.id);
        intent.putExtra("currentSize", loaded);
        intent.putExtra("totalSize", totalSize);
        intent.putExtra("state", state.ordinal());
        getApplicationContext().sendBroadcast(intent);
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, which a START_STICKY restart can deliver, is ignored and also skips
        // stopIfIdle.
        if (intent != null) {
            String action = intent.getAction();
            if (action.equals("enqueueDownloadRequest")) {
                if (intent.hasExtra("id") && intent.hasExtra("request")) {
                    ThreadUtils.assertOnUiThread();
                    // The extra's presence was checked above, so the -1 default applies only if
                    // the stored value is not a long.
                    DownloadTask task = new DownloadTask(intent.getLongExtra("id", -1L), (PuffinDownloadRequest)intent.getParcelableExtra("request"));
                    Runnable downloadTaskAsync = new DownloadTaskAsync(getApplicationContext(), task, this);
                    // The task is listed before its worker starts, so pause and delete can find it
                    // with findDownload.
                    downloads.add(task);
                    executor.execute(downloadTaskAsync);
                }
            } else if (action.equals("pauseDownloadRequest")) {
                if (intent.hasExtra("id")) {
                    ThreadUtils.assertOnUiThread();
                    DownloadTask task = findDownload(intent.getLongExtra("id", -1L));
                    if (task != null) {
                        // The foreground passes to the next candidate before the paused
                        // notification is posted. The task stays listed, so the service keeps
                        // running.
                        updateForeground();
                        task.paused = true;
                        ThreadUtils.getUiThreadHandler().post(new PausedNotifyTask(this, task));
                    }
                }
            } else if (action.equals("resumeDownloadRequest")) {
                if (intent.hasExtra("id")) {
                    ThreadUtils.assertOnUiThread();
                    DownloadTask task = findDownload(intent.getLongExtra("id", -1L));
                    if (task != null) {
                        task.paused = false;
                        // Resume starts a new worker for the same task object, which is still listed.
                        Runnable downloadTaskAsync = new DownloadTaskAsync(getApplicationContext(), task, this);
                        executor.execute(downloadTaskAsync);
                    }
                }
            } else if (action.equals("deleteDownloadRequest")) {
                if (intent.hasExtra("id")) {
                    ThreadUtils.assertOnUiThread();
                    long downloadId = intent.getLongExtra("id", -1L);
                    DownloadTask task = findDownload(downloadId);
                    if (task != null) {
                        task.paused = true;
                        // keepDatabase is false, so the stored row goes too.
                        removeDownload(task, false);
                        // The partly written file goes with it.
                        Uri file = task.request.destinationUri;
                        // Content URIs are deleted through the content resolver, and any other URI
                        // is treated as a file path. File.delete reports failure by returning
                        // false, and that result is not checked here.
                        if ("content".equals(file.getScheme())) {
                            getContentResolver().delete(file, null, null);
                        } else {
                            new java.io.File(file.getPath()).delete();
                        }
                        updateForeground();
                        ThreadUtils.getUiThreadHandler().post(new RemovedNotifyTask(this, task));
                    }
                }
            } else if (action.equals("resumeInterruptedDownload")) {
                ThreadUtils.assertOnUiThread();
                Context context = getApplicationContext();
                boolean resumedAny = false;
                boolean foregroundShown = false;
                // Every stored download whose time is earlier than now counts as interrupted; the
                // bound value is passed as a string.
                ArrayList<DownloadTask> lostDownloads = DownloadQueries.queryDownloads(database.getReadableDatabase(), "time < ?", new String[] {String.valueOf(System.currentTimeMillis())});
                for (DownloadTask lostTask : lostDownloads) {
                    // Rows whose request could not be restored are deleted rather than resumed.
                    if (lostTask.request == null) {
                        database.deleteDownload(lostTask.id);
                    } else if (findDownload(lostTask.id) != null) {
                        continue;
                    } else {
                        // Only the first download that wants notifications builds the generic
                        // notification. startForegroundFor ignores it if another notification
                        // already holds the foreground.
                        if (!foregroundShown && lostTask.request.showNotification) {
                            foregroundShown = true;
                            NotificationCompat.Builder nb = NotificationFactory.create(context, (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE));
                            nb.setSmallIcon(R.drawable.ic_puffin_status_bar_icon);
                            nb.setWhen(0L);
                            nb.setAutoCancel(false);
                            nb.setOngoing(false);
                            nb.setLocalOnly(true);
                            nb.setContentTitle(context.getString(R.string.start_downloading));
                            startForegroundFor(foregroundNotificationId, nb.build());
                        }
                        Intent resumeIntent = new Intent("PuffinDownloadServiceUpdate");
                        resumeIntent.putExtra("eventName", "willResumeInterrupted");
                        resumeIntent.putExtra("downloadId", lostTask.id);
                        // Receivers get the stored request, not the refreshed one built below.
                        resumeIntent.putExtra("request", lostTask.request);
                        getApplicationContext().sendBroadcast(resumeIntent);
                        // Fails fast when the webpage URI is missing.
                        lostTask.request.webpageUri.toString();
                        // The download restarts from the page address resolved with the stored
                        // cookie and the page's user agent. With no browser client or an empty result, the
                        // stored webpage URI is used instead.
                        Uri uri = null;
                        BrowserClient browserClient = BrowserClient.sInstance;
                        if (browserClient != null) {
                            String userAgent = browserClient.userAgent();
                            // The Cookie lookup in ArrayMap is case-sensitive, so a header stored
                            // under another spelling is not passed.
                            String resolvedUrl = browserClient.helper.resolveUrl(lostTask.request.headers.get("Cookie"), userAgent, lostTask.request.webpageUri.toString());
                            if (!resolvedUrl.isEmpty()) {
                                uri = Uri.parse(resolvedUrl);
                            }
                        }
                        if (uri == null) {
                            uri = lostTask.request.webpageUri;
                        }
                        PuffinDownloadRequest request = lostTask.request;
                        // Headers are copied into a new map, so the resubmitted request does not
                        // share the stored request's map.
                        ArrayMap<String, String> headers = new ArrayMap<>();
                        for (Map.Entry<String, String> entry : request.headers.entrySet()) {
                            headers.put(entry.getKey(), entry.getValue());
                        }
                        // The new request uses the resolved URI, turns incognito off and resets
                        // size to -1; the other fields are kept.
                        PuffinDownloadRequest requestSnapshot = new PuffinDownloadRequest(uri,
                                request.destinationUri,
                                request.webpageUri,
                                request.mimeType,
                                request.title,
                                request.showNotification,
                                headers,
                                false,
                                request.tag,
                                -1);
                        DownloadTask resubmitted = new DownloadTask(lostTask.id, requestSnapshot);
                        // The stored byte count, total, etag and start time carry over to the new
                        // task under the same id.
                        resubmitted.bytesSoFar = lostTask.bytesSoFar;
                        resubmitted.totalSize = lostTask.totalSize;
                        resubmitted.etag = lostTask.etag;
                        resubmitted.startTime = lostTask.startTime;
                        Runnable downloadTaskAsync = new DownloadTaskAsync(context, resubmitted, this);
                        downloads.add(resubmitted);
                        executor.execute(downloadTaskAsync);
                        resumedAny = true;
                    }
                }
                // With nothing resumed and no other tasks listed, this stops the service and
                // detaches the generic notification.
                if (!resumedAny) {
                    stopIfIdle();
                }
            } else if (action.equals("cancelResumableDownloadRequest")) {
                if (intent.hasExtra("tag")) {
                    ThreadUtils.assertOnUiThread();
                    String tagName = intent.getStringExtra("tag");
                    // A null or empty tag matches nothing and leaves the database unchanged.
                    if (tagName != null && !tagName.isEmpty()) {
                        SQLiteDatabase db = database.getWritableDatabase();
                        // This local list holds every stored row, not the running tasks, and it
                        // hides the downloads field in this block; running tasks are not touched.
                        ArrayList<DownloadTask> downloads = DownloadQueries.queryDownloads(db, null, null);
                        for (DownloadTask download : downloads) {
                            if (download.request == null || download.request.tag == null) {
                                continue;
                            } else if (download.request.tag.equals(tagName)) {
                                // Only the stored row is deleted, and only for the first match;
                                // later rows with the same tag remain.
                                db.delete("downloads", "_id = ?", new String[] {String.valueOf(download.id)});
                                break;
                            }
                        }
                    }
                }
            }
            stopIfIdle();
        }
        // START_STICKY asks the system to recreate the service after it is killed, and that
        // restart is when onStartCommand can receive a null intent.
        return Service.START_STICKY;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Each bind returns a plain Binder that offers callers no methods.
        return new Binder();
    }

    static {
        // Loads the native library once, when the class is first initialized; if the library is
        // missing, the class fails to load.
        System.loadLibrary("puffin");
    }
}
