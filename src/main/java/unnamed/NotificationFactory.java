/*
 * Creates download notifications on one low-importance channel and can also post them. create
 * makes sure the channel exists on Android O and later, then returns a builder for it. build fills
 * that builder according to the download's kind. showNotification posts the result under the id
 * from NotificationIdGenerator, so later calls for the same download replace its notification.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.fenvoro.puffinChatGPT.R;

import org.chromium.base.ContentUriUtils;

import java.io.File;

/**
 * Builds and posts the download notifications on the download channel. A download's notification
 * id is NotificationIdGenerator.generateId(id, "Download"), the id the download service uses.
 */
public final class NotificationFactory {
    /**
     * Android keeps the user's notification settings per channel id, so changing this string
     * starts a fresh channel.
     */
    public static final String CHANNEL_ID = "PuffinDownload";

    public static NotificationCompat.Builder create(Context context, NotificationManager manager) {
        // Notification channels exist only from API 26. The null check creates this one only the
        // first time it is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.downloading), NotificationManager.IMPORTANCE_LOW));
        }
        return new NotificationCompat.Builder(context, CHANNEL_ID);
    }

    /**
     * kind 0 is a running download (percent null while unknown), 1 a finished one that opens the
     * file when tapped, 2 a failed one. Incognito notifications stay off the lock screen.
     */
    public static Notification build(Context context, int id, int kind, Uri source, Integer percent, Uri file,
                                     boolean incognito, long when, String mimeType) {
        NotificationCompat.Builder builder = create(context, (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        builder.setContentTitle(DownloadController.getFileName(file));
        builder.setWhen(when);
        // VISIBILITY_SECRET keeps incognito downloads off a secure lock screen entirely. Other
        // downloads show there only in redacted form.
        builder.setVisibility(incognito ? NotificationCompat.VISIBILITY_SECRET : NotificationCompat.VISIBILITY_PRIVATE);
        if (kind == 0) {
            builder.setSmallIcon(android.R.drawable.stat_sys_download);
            // Ongoing, so the user can't swipe a running download away; PausedNotifyTask clears
            // this flag for paused downloads.
            builder.setOngoing(true);
            // With percent null the bar is indeterminate at 0. A percent of 40 shows a determinate
            // bar at 40 out of 100.
            builder.setProgress(100, percent == null ? 0 : percent, percent == null);
            if (source != null) {
                builder.setContentText(source.getHost());
            }
        } else if (kind == 1) {
            if ("file".equals(file.getScheme())) {
                file = ContentUriUtils.getUriForFile(new File(file.getPath()));
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(file, mimeType);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            builder.setSmallIcon(android.R.drawable.stat_sys_download_done);
            builder.setAutoCancel(true);
            builder.setContentText(context.getString(R.string.download_complete));
            // Using the raw id as the request code keeps each download's tap intent separate.
            // FLAG_UPDATE_CURRENT replaces the contents of a matching pending intent that already
            // exists.
            builder.setContentIntent(PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        } else {
            // Any kind other than 0 or 1 ends up here and is shown as a failure.
            builder.setSmallIcon(android.R.drawable.stat_notify_error);
            builder.setAutoCancel(true);
            builder.setContentText(context.getString(R.string.download_unsuccessful));
        }
        return builder.build();
    }

    /**
     * Builds the notification and posts it under the download's notification id.
     */
    public static Notification showNotification(Context context, int id, int kind, Uri source, Integer percent, Uri file,
                                                boolean incognito, long when, String mimeType) {
        // build receives the raw id, which it uses only as the tap intent's request code. The
        // posted notification uses the generated id.
        Notification notification = build(context, id, kind, source, percent, file, incognito, when, mimeType);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NotificationIdGenerator.generateId(id, "Download"), notification);
        return notification;
    }
}
