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
        this.manager = (NotificationManager) context.getSystemService("notification");
    }

    public static CharSequence truncate(CharSequence charSequence) {
        // Caps text at 5120 characters, keeping the first 5120 of longer input; null is returned
        // unchanged.
        return (charSequence == null || charSequence.length() <= 5120) ? charSequence : charSequence.subSequence(0, 5120);
    }

    public static PendingIntent createPendingIntent(Context context, String str, String str2, String str3, String str4, boolean z, int i, ExtraInfo extraInfo) {
        // The fragment "id,index" keeps intents for each notification and action distinct, since
        // PendingIntent matching ignores extras and every call uses request code 0.
        Intent intent = new Intent(str, Uri.parse(str3).buildUpon().fragment(str2 + "," + i).build());
        intent.setClassName(context, "com.fenvoro.notifications.NotificationService$Receiver");
        intent.putExtra("notification_id", str2);
        intent.putExtra("notification_info_origin", str3);
        intent.putExtra("notification_info_scope", str4);
        intent.putExtra("notification_info_incognito", z);
        intent.putExtra("notification_info_action_index", i);
        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(268435456);
        }
        if ("notifications.CLICK_NOTIFICATION".equals(str)) {
            for (ClickBehavior clickBehavior : extraInfo.behaviors) {
                if (i == clickBehavior.action) {
                    String.valueOf(i);
                    String.valueOf(clickBehavior.closesNotification);
                    intent.putExtra("notification_click_behavior", clickBehavior.closesNotification);
                    break;
                }
            }
        }
        // API 31+ requires an explicit mutability flag (mutable | update current): the system adds
        // a text reply to the intent.
        return PendingIntent.getBroadcast(context, 0, intent, Build.VERSION.SDK_INT >= 31 ? 167772160 : 134217728);
    }

    public final void showNotification(String str, String str2, String str3, boolean z, String str4, String str5, int[] iArr, long j, boolean z2, boolean z3, Bitmap bitmap, Bitmap bitmap2, Bitmap bitmap3, ActionInfo[] actionInfoArr, ExtraInfo extraInfo) {
        Notification.Action.Builder builder;
        extraInfo.behaviors.toString();
        if (Build.VERSION.SDK_INT >= 26 && this.manager.getNotificationChannel("PuffinWebPush") == null) {
            this.manager.createNotificationChannel(new NotificationChannel("PuffinWebPush", "Web Push Message", 3));
        }
        // Index -1 marks a tap on the notification body rather than an action button.
        PendingIntent createPendingIntent = createPendingIntent(this.context, "notifications.CLICK_NOTIFICATION", str, str3, str2, z, -1, extraInfo);
        PendingIntent createPendingIntent2 = createPendingIntent(this.context, "notifications.CLOSE_NOTIFICATION", str, str3, str2, z, -1, extraInfo);
        Notification.Builder builder2 = new Notification.Builder(this.context);
        // With z2 false, reposting under the same tag and id updates silently instead of alerting
        // again.
        builder2.setContentTitle(truncate(str4)).setContentText(truncate(str5)).setSubText(truncate(str3)).setSmallIcon(R.drawable.infobar_puffin).setContentIntent(createPendingIntent).setDeleteIntent(createPendingIntent2).setWhen(j).setShowWhen(true).setOnlyAlertOnce(!z2);
        if (Build.VERSION.SDK_INT >= 26) {
            builder2.setChannelId("PuffinWebPush");
        }
        // Throws before anything is posted, so nothing shows for more than two actions.
        if (actionInfoArr.length > 2) {
            throw new IllegalStateException("Cannot add more than 2 actions.");
        }
        for (int i = 0; i < actionInfoArr.length; i++) {
            PendingIntent createPendingIntent3 = createPendingIntent(this.context, "notifications.CLICK_NOTIFICATION", str, str3, str2, z, i, extraInfo);
            ActionInfo actionInfo = actionInfoArr[i];
            // A bitmap icon is used only for type 0 actions on API 23+, when there is no big
            // picture and the action has an icon; every other case gets a text-only button.
            if (actionInfo.type != 0 || Build.VERSION.SDK_INT < 23 || bitmap != null || actionInfo.icon == null) {
                builder = new Notification.Action.Builder(0, truncate(actionInfo.title), createPendingIntent3);
                if (actionInfo.type == 1) {
                    // Reply text comes back under "key_text_reply".
                    builder.addRemoteInput(new RemoteInput.Builder("key_text_reply").setLabel(actionInfo.replyLabel).build());
                }
            } else {
                builder = new Notification.Action.Builder(Icon.createWithBitmap(actionInfo.icon), truncate(actionInfo.title), createPendingIntent3);
            }
            builder2.addAction(builder.build());
        }
        if (Build.VERSION.SDK_INT >= 20 && str3 != null) {
            // Notifications from the same origin share one group.
            builder2.setGroup("PuffinWebPushGroup" + str3);
        }
        if (bitmap2 != null) {
            builder2.setLargeIcon(bitmap2);
        }
        // Silent notifications get no defaults; otherwise skip the default vibration when a pattern is given.
        int i2 = !z3 ? iArr.length > 0 ? -3 : -1 : 0;
        // Slot 0 is the initial delay and stays 0; for example {200, 100} becomes {0, 200, 100},
        // and an empty pattern gives {0}.
        long[] jArr = new long[(iArr.length + 1)];
        for (int i3 = 0; i3 < iArr.length; i3++) {
            jArr[i3 + 1] = iArr[i3];
        }
        builder2.setDefaults(i2).setVibrate(jArr);
        if (bitmap != null) {
            Notification.BigPictureStyle bigPicture = new Notification.BigPictureStyle().bigPicture(bitmap);
            if (Build.VERSION.SDK_INT >= 24) {
                bigPicture.setSummaryText(str5);
            }
            builder2.setStyle(bigPicture);
        } else {
            builder2.setStyle(new Notification.BigTextStyle().bigText(str5));
        }
        if (bitmap3 != null && Build.VERSION.SDK_INT >= 23) {
            // Builds the icon from a mutable copy, not from the caller's bitmap3.
            builder2.setSmallIcon(Icon.createWithBitmap(bitmap3.copy(bitmap3.getConfig(), true)));
        }
        // Tag str with fixed id -1, so a later post with the same str replaces this one.
        this.manager.notify(str, -1, builder2.build());
    }
}
