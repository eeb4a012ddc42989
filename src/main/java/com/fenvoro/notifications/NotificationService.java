/*
 * Passes notification broadcasts on to the engine. The receiver first reads the notification's id,
 * origin and incognito flag from the intent extras. A click action then also passes the scope, the
 * pressed action index and any typed reply to the client. A close action reports the dismissal.
 * Broadcasts with any other action are ignored, and so are all broadcasts when no client instance
 * exists.
 */
package com.fenvoro.notifications;

import android.app.RemoteInput;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenvoro.lemonade.BrowserClient;

import unnamed.WebPushNotifier;

/**
 * Delivers web push notification clicks, action presses and dismissals back to the engine.
 */
public final class NotificationService {

    public static final class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            BrowserClient client = BrowserClient.sInstance;
            if (client == null) {
                return;
            }
            String id = intent.getStringExtra("notification_id");
            String origin = intent.getStringExtra("notification_info_origin");
            boolean incognito = intent.getBooleanExtra("notification_info_incognito", false);
            if ("notifications.CLICK_NOTIFICATION".equals(intent.getAction())) {
                String scope = intent.getStringExtra("notification_info_scope");
                // The index is -1 when the intent carries no action index extra.
                int actionIndex = intent.getIntExtra("notification_info_action_index", -1);
                Bundle results = RemoteInput.getResultsFromIntent(intent);
                // The reply stays null when the intent carries no RemoteInput results or no text
                // under key_text_reply. This is why both null checks come before the reply is
                // used.
                CharSequence reply = results == null ? null : results.getCharSequence("key_text_reply");
                client.onNotificationClicked(id, origin, scope, incognito, actionIndex, reply == null ? null : reply.toString());
                // The page's click behavior for this action says whether the notification closes.
                if (intent.getBooleanExtra("notification_click_behavior", false) && WebPushNotifier.instance != null) {
                    WebPushNotifier.instance.manager.cancel(id, -1);
                }
            } else if ("notifications.CLOSE_NOTIFICATION".equals(intent.getAction())) {
                // Every dismissal that arrives through this broadcast is reported with the final
                // flag set to true.
                client.onNotificationClosed(id, origin, incognito, true);
            }
        }
    }
}
