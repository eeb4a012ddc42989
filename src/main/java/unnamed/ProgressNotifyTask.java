/*
 * Posts a download's notification with its current percentage. This is skipped when the request
 * hides notifications, when the task is paused, or when the service no longer finds the download.
 */
package unnamed;

import com.fenvoro.puffindownloadmanager.PuffinDownloadRequest;
import com.fenvoro.puffindownloadmanager.PuffinDownloadService;

/**
 * Updates a running download's notification with its percentage, while the service still tracks
 * the download.
 */
public final class ProgressNotifyTask implements Runnable {
    public final PuffinDownloadService service;
    public final DownloadTask task;
    public final int percent;

    public ProgressNotifyTask(PuffinDownloadService service, DownloadTask task, int percent) {
        this.service = service;
        this.task = task;
        this.percent = percent;
    }

    @Override
    public final void run() {
        PuffinDownloadRequest request = task.request;
        // The paused check stops a late progress update from bringing back the ongoing
        // notification that PausedNotifyTask made dismissable. The findDownload check stops it
        // from reviving the notification of a download the service no longer tracks.
        if (request.showNotification && !task.paused && service.findDownload(task.id) != null) {
            NotificationFactory.showNotification(service.getApplicationContext(), (int) task.id, 0, request.uri, percent,
                    request.destinationUri, request.incognito, task.startTime, request.mimeType);
        }
    }
}
