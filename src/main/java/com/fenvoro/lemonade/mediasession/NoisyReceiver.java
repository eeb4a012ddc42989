/*
 * Pauses playback when audio becomes noisy by sending NotificationService a PAUSE intent, the same
 * path a notification button takes.
 */
package com.fenvoro.lemonade.mediasession;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class NoisyReceiver extends BroadcastReceiver
{
    public NoisyReceiver()
    {
        super();
    }

    public void onReceive(Context context, Intent intent) {
        intent = new Intent(context, MediaSessionManager.NotificationService.class);
        intent.setAction("NotificationAction.PAUSE");
        context.startService(intent);
    }
}
