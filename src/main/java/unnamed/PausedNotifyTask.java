/*
 * Reposts a paused download's notification as the running kind with no percentage, under the same
 * id, so it replaces the ongoing one. Nothing happens when the request turned notifications off.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.fenvoro.puffindownloadmanager.PuffinDownloadRequest;
import com.fenvoro.puffindownloadmanager.PuffinDownloadService;

/**
 * Turns a paused download's notification into one the user can swipe away.
 */
public final class PausedNotifyTask implements Runnable {
    public final PuffinDownloadService service;
    public final DownloadTask task;

    public PausedNotifyTask(PuffinDownloadService service, DownloadTask task) {
        this.service = service;
        this.task = task;
    }

    @Override
    public final void run() {
        PuffinDownloadRequest request = task.request;
        if (request.showNotification) {
            Context context = service.getApplicationContext();
            // Kind 0 with a null percent gives an indeterminate bar. task.id is narrowed to int in
            // the same way ProgressNotifyTask does it, so both tasks target one notification.
            Notification notification = NotificationFactory.build(context, (int) task.id, 0, request.uri, null,
                    request.destinationUri, request.incognito, task.startTime, request.mimeType);
            // build marks kind 0 as ongoing. Clearing the flag afterwards is what lets the user
            // dismiss the paused download.
            notification.flags &= ~Notification.FLAG_ONGOING_EVENT;
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NotificationIdGenerator.generateId((int) task.id, "Download"), notification);
        }
    }
}
