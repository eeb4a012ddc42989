/*
 * Builds and posts web push notifications on one channel, and routes taps, dismissals and action
 * buttons back as broadcasts. showNotification creates the channel when it is missing and fills a
 * Notification.Builder with truncated texts, up to two actions, vibration, images and a per-origin
 * group. It then posts the result keyed by notificationId. createPendingIntent packs the
 * notification's identity into each broadcast Intent so the receiver can tell which notification
 * and which action fired, with index -1 for the body tap and for the dismissal.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;

import com.fenvoro.lemonade.notifications.ActionInfo;
import com.fenvoro.lemonade.notifications.ClickBehavior;
import com.fenvoro.lemonade.notifications.ExtraInfo;
import com.fenvoro.puffinChatGPT.R;

public final class WebPushNotifier {
    public static WebPushNotifier instance;
    public final Context context;
    public final NotificationManager manager;

    public WebPushNotifier(Context context) {
        this.context = context;
        this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Caps text at 5120 characters: a 6000-character body keeps its first 5120, while null and
     * shorter text pass through unchanged.
     */
    public static CharSequence truncate(CharSequence charSequence) {
        return (charSequence == null || charSequence.length() <= 5120) ? charSequence : charSequence.subSequence(0, 5120);
    }

    public static PendingIntent createPendingIntent(Context context, String action, String notificationId, String origin, String scope, boolean incognito, int actionIndex, ExtraInfo extraInfo) {
        // Intent extras are ignored when PendingIntents are matched, so the id and action index go
        // into the data URI's fragment. With request code 0 for all of them, this keeps each
        // notification's click, close and action intents distinct; for example, id abc with action
        // 1 gives the fragment abc,1.
        Intent intent = new Intent(action, Uri.parse(origin).buildUpon().fragment(notificationId + "," + actionIndex).build());
        intent.setClassName(context, "com.fenvoro.notifications.NotificationService$Receiver");
        intent.putExtra("notification_id", notificationId);
        intent.putExtra("notification_info_origin", origin);
        intent.putExtra("notification_info_scope", scope);
        intent.putExtra("notification_info_incognito", incognito);
        intent.putExtra("notification_info_action_index", actionIndex);
        // The foreground flag has the broadcast delivered at foreground priority on API 24+.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
        }
        // Only click intents carry a click behavior. The first ClickBehavior whose action equals
        // actionIndex sets the extra, and if none matches the extra is left out for that action.
        if ("notifications.CLICK_NOTIFICATION".equals(action)) {
            for (ClickBehavior clickBehavior : extraInfo.behaviors) {
                if (actionIndex == clickBehavior.action) {
                    intent.putExtra("notification_click_behavior", clickBehavior.closesNotification);
                    break;
                }
            }
        }
        // API 31+ requires an explicit mutability flag (mutable | update current): the system adds
        // a text reply to the intent.
        return PendingIntent.getBroadcast(context, 0, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public final void showNotification(String notificationId, String scope, String origin, boolean incognito, String title, String body, int[] vibrationPattern, long timestamp, boolean renotify, boolean silent, Bitmap image, Bitmap icon, Bitmap badge, ActionInfo[] actions, ExtraInfo extraInfo) {
        Notification.Action.Builder actionBuilder;
        extraInfo.behaviors.toString();
        // The channel is created only when the lookup returns null, so a channel that already
        // exists is left untouched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && this.manager.getNotificationChannel("PuffinWebPush") == null) {
            this.manager.createNotificationChannel(new NotificationChannel("PuffinWebPush", "Web Push Message", NotificationManager.IMPORTANCE_DEFAULT));
        }
        PendingIntent clickIntent = createPendingIntent(this.context, "notifications.CLICK_NOTIFICATION", notificationId, origin, scope, incognito, -1, extraInfo);
        PendingIntent closeIntent = createPendingIntent(this.context, "notifications.CLOSE_NOTIFICATION", notificationId, origin, scope, incognito, -1, extraInfo);
        Notification.Builder notificationBuilder = new Notification.Builder(this.context);
        // With renotify false, reposting under the same tag and id updates silently instead of alerting
        // again.
        notificationBuilder.setContentTitle(truncate(title)).setContentText(truncate(body)).setSubText(truncate(origin)).setSmallIcon(R.drawable.infobar_puffin).setContentIntent(clickIntent).setDeleteIntent(closeIntent).setWhen(timestamp).setShowWhen(true).setOnlyAlertOnce(!renotify);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder.setChannelId("PuffinWebPush");
        }
        // The check runs after the builder is filled but before any action is added or anything is
        // posted, so more than two actions throw and nothing is shown.
        if (actions.length > 2) {
            throw new IllegalStateException("Cannot add more than 2 actions.");
        }
        for (int i = 0; i < actions.length; i++) {
            PendingIntent actionIntent = createPendingIntent(this.context, "notifications.CLICK_NOTIFICATION", notificationId, origin, scope, incognito, i, extraInfo);
            ActionInfo actionInfo = actions[i];
            // An action keeps its bitmap icon only for type 0 on API 23+ with no big image and a
            // non-null icon. Otherwise it becomes a text-only action, and type 1 adds a text reply
            // field under key_text_reply.
            if (actionInfo.type != 0 || Build.VERSION.SDK_INT < Build.VERSION_CODES.M || image != null || actionInfo.icon == null) {
                actionBuilder = new Notification.Action.Builder(0, truncate(actionInfo.title), actionIntent);
                if (actionInfo.type == 1) {
                    actionBuilder.addRemoteInput(new RemoteInput.Builder("key_text_reply").setLabel(actionInfo.replyLabel).build());
                }
            } else {
                actionBuilder = new Notification.Action.Builder(Icon.createWithBitmap(actionInfo.icon), truncate(actionInfo.title), actionIntent);
            }
            notificationBuilder.addAction(actionBuilder.build());
        }
        // Notifications from the same origin share one group key, so the system can bundle them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH && origin != null) {
            notificationBuilder.setGroup("PuffinWebPushGroup" + origin);
        }
        if (icon != null) {
            notificationBuilder.setLargeIcon(icon);
        }
        // Silent notifications get no defaults; otherwise skip the default vibration when a pattern is given.
        int defaults = !silent ? vibrationPattern.length > 0 ? Notification.DEFAULT_ALL & ~Notification.DEFAULT_VIBRATE : Notification.DEFAULT_ALL : 0;
        // Android vibration patterns start with a delay, so a zero goes first and the given
        // durations follow: {200, 100} becomes {0, 200, 100}, and an empty pattern becomes {0}.
        long[] vibrate = new long[(vibrationPattern.length + 1)];
        for (int k = 0; k < vibrationPattern.length; k++) {
            vibrate[k + 1] = vibrationPattern[k];
        }
        notificationBuilder.setDefaults(defaults).setVibrate(vibrate);
        // With a big image, the picture style is used and the body becomes its summary on API 24+;
        // without one, the body shows as expandable big text.
        if (image != null) {
            Notification.BigPictureStyle bigPicture = new Notification.BigPictureStyle().bigPicture(image);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                bigPicture.setSummaryText(body);
            }
            notificationBuilder.setStyle(bigPicture);
        } else {
            notificationBuilder.setStyle(new Notification.BigTextStyle().bigText(body));
        }
        // On API 23+ a badge bitmap replaces the drawable small icon set earlier.
        if (badge != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Builds the icon from a mutable copy, not from the caller's badge.
            notificationBuilder.setSmallIcon(Icon.createWithBitmap(badge.copy(badge.getConfig(), true)));
        }
        // Tag notificationId with fixed id -1, so a later post with the same notificationId replaces this one.
        this.manager.notify(notificationId, -1, notificationBuilder.build());
    }
}
