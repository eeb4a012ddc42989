/*
 * Runs the end of a failed download in a fixed order. The service first drops the task, then a
 * notification is shown if the request asked for one, and last the foreground state is refreshed
 * and the service may stop. Removing first lets the last two calls see the download gone.
 */
package unnamed;

import com.fenvoro.puffindownloadmanager.PuffinDownloadRequest;
import com.fenvoro.puffindownloadmanager.PuffinDownloadService;

/**
 * Ends a failed download: the service drops it and its row, and a failed notification replaces
 * the progress one.
 */
public final class FailedNotifyTask implements Runnable {
    public final PuffinDownloadService service;
    public final DownloadTask task;
    public final Throwable error;

    public FailedNotifyTask(PuffinDownloadService service, DownloadTask task, Throwable error) {
        this.service = service;
        this.task = task;
        this.error = error;
    }

    @Override
    public final void run() {
        service.removeDownload(task, false);
        PuffinDownloadRequest request = task.request;
        if (request.showNotification) {
            // The long task id is narrowed to int, keeping its low 32 bits, as the notification
            // id.
            NotificationFactory.showNotification(service.getApplicationContext(), (int) task.id, 2, request.uri, null,
                    request.destinationUri, request.incognito, System.currentTimeMillis(), request.mimeType);
        }
        service.updateForeground();
        service.stopIfIdle();
    }
}
