/*
 * Puts one download's notification in the foreground when its request asks for a notification. It
 * first clears the service's current foreground state, then builds a notification from the
 * request's source and destination URIs, incognito flag, MIME type and the current time, and
 * starts the service in the foreground under the task's id.
 */
package unnamed;

import android.app.Notification;
import android.content.Context;
import android.net.Uri;

import com.fenvoro.puffindownloadmanager.PuffinDownloadRequest;
import com.fenvoro.puffindownloadmanager.PuffinDownloadService;

public final class DownloadNotifyTask implements Runnable {
    public final DownloadTask task;
    public final PuffinDownloadService service;

    @Override
    public final void run()
    {
        if(task.request.showNotification) {
            service.clearForeground();
            Context context = service.getApplicationContext();
            // The long task id is narrowed to int; the same cast is used again for
            // startForegroundFor, so the built notification and the foreground call share one id.
            int id = (int) task.id;
            PuffinDownloadRequest request = task.request;
            Uri uri = request.uri;
            Uri destinationUri = request.destinationUri;
            boolean incognito = request.incognito;
            long now = System.currentTimeMillis();
            String mimeType = task.request.mimeType;
            Notification notification = NotificationFactory.build(context, id, 0, uri, 0, destinationUri, incognito, now, mimeType);
            service.startForegroundFor((int) task.id, notification);
        }

    }

    public DownloadNotifyTask(PuffinDownloadService service, DownloadTask task) {
        this.service = service;
        this.task = task;
    }
}
