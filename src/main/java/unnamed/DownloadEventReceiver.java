/*
 * Broadcast receiver that decodes download events from intent extras and forwards them to a
 * DownloadListener. The eventName extra selects one of three events, and a missing or unknown name
 * is ignored. Every event needs a downloadId extra, which defaults to -1 when absent, and -1 means
 * nothing is forwarded.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvoro.puffindownloadmanager.PuffinDownloadRequest;

public final class DownloadEventReceiver extends BroadcastReceiver {
  public final DownloadListener listener;

  public interface DownloadListener {
    void onProgress(long downloadID, long bytesSoFar, long totalSize, DownloadState state);

    void onResumeInterrupted(long downloadID, PuffinDownloadRequest request);

    void onRemoved(long downloadID);
  }

  public DownloadEventReceiver(DownloadListener listener) {
    this.listener = listener;
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    final String eventName = intent.getStringExtra("eventName");
    if (eventName == null) {
      return;
    }
    if (eventName.equals("didUpdate")) {
      long downloadID = intent.getLongExtra("downloadId", -1);
      // The size extras also default to -1 when absent, and they are forwarded unchanged.
      long bytesSoFar = intent.getLongExtra("currentSize", -1);
      long totalSize = intent.getLongExtra("totalSize", -1);
      // When the state extra is missing, 4 is passed to DownloadState.fromValue.
      DownloadState state = DownloadState.fromValue(intent.getIntExtra("state", 4));
      if (downloadID != -1) {
        listener.onProgress(downloadID, bytesSoFar, totalSize, state);
      }
    } else if (eventName.equals("willResumeInterrupted")) {
      long downloadID = intent.getLongExtra("downloadId", -1);
      PuffinDownloadRequest request = intent.getParcelableExtra("request");
      // The resume event also needs the parcelable request. Without it, nothing is reported.
      if (downloadID != -1 && request != null) {
        listener.onResumeInterrupted(downloadID, request);
      }
    } else if (eventName.equals("willRemove")) {
      long downloadID = intent.getLongExtra("downloadId", -1);
      if (downloadID != -1) {
        listener.onRemoved(downloadID);
      }
    }
  }
}
