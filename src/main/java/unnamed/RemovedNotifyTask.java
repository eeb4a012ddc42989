/*
 * Cancels the system notification of a download that was removed, using the id it was posted
 * under, which is generated from the task's id and the "Download" tag.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.Context;

import com.fenvoro.puffindownloadmanager.PuffinDownloadService;

/**
 * Removes a deleted download's notification.
 */
public final class RemovedNotifyTask implements Runnable {
    public final PuffinDownloadService service;
    public final DownloadTask task;

    public RemovedNotifyTask(PuffinDownloadService service, DownloadTask task) {
        this.service = service;
        this.task = task;
    }

    @Override
    public final void run() {
        NotificationManager manager = (NotificationManager) service.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // The long task id is cast to int, so only its low 32 bits reach generateId.
        manager.cancel(NotificationIdGenerator.generateId((int) task.id, "Download"));
    }
}
