package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvoro.lemonade.BrowserClient;

/**
 * Registered while an activity is started: when the device's network comes back and the client is
 * not connected, the client connects again.
 */
public final class ConnectivityReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        BrowserClient client = BrowserClient.sInstance;
        // Needs a live client, a true result from the poll callback, and gcs() other than 2. The
        // intent is never read.
        if (client != null && client.onClientPollNetworkConnectionNativeCallback() && client.gcs() != 2) {
            client.start();
        }
    }
}
