package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;

import com.fenvoro.lemonade.PuffinPage;

/**
 * Answers the download confirmation: OK starts the download (asking for the storage permission
 * first before API 29); Cancel tells the engine the download is cancelled.
 */
public final class DownloadConfirmListener implements DialogInterface.OnClickListener {
    public final DownloadController controller;
    public final DownloadInfo info;
    public final PuffinPage page;
    public final Activity activity;

    public DownloadConfirmListener(DownloadController controller, DownloadInfo info, PuffinPage page, Activity activity) {
        this.controller = controller;
        this.info = info;
        this.page = page;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Anything but OK counts as cancel, including the negative button.
        if (which != DialogInterface.BUTTON_POSITIVE) {
            // Sends the download's id with "CANCEL", so the engine hears the download was refused.
            page.rdp(info.id, "CANCEL");
            return;
        }
        // From API 29 (Q) the download starts without asking for the storage permission; earlier
        // versions ask first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            controller.startDownload(info, page, activity);
        } else {
            controller.requestStoragePermission(info, page, activity);
        }
    }
}
