/*
 * Runs when a download ends. It removes the task from the service and, if the request asked for
 * it, posts a completion notification with the destination, incognito flag, current time and MIME
 * type.
 */
package unnamed;

import android.content.Context;

import com.fenvoro.puffindownloadmanager.PuffinDownloadRequest;
import com.fenvoro.puffindownloadmanager.PuffinDownloadService;

public final class DownloadFinishTask implements Runnable {
	public final PuffinDownloadService service;
	public final DownloadTask task;

	public DownloadFinishTask(PuffinDownloadService service, DownloadTask task) {
		this.service = service;
		this.task = task;
	}

	@Override
	public final void run() {
		this.service.removeDownload(this.task, false);
		if (this.task.request.showNotification) {
			Context applicationContext = this.service.getApplicationContext();
			PuffinDownloadRequest request = this.task.request;
			NotificationFactory.showNotification(applicationContext, (int)this.task.id, 1, null, null, request.destinationUri, request.incognito, System.currentTimeMillis(), this.task.request.mimeType);
			// Refreshes the service's foreground state once the notification is posted.
			this.service.updateForeground();
		}

		// This runs whether or not a notification was shown, so the service can stop once no work
		// remains.
		this.service.stopIfIdle();
	}
}
