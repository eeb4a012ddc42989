package unnamed;

import android.view.View;

import com.fenvoro.lemonade.BrowserClient;

/**
 * The status bar's reconnect button: asks the client to connect again.
 */
public final class ReconnectClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        // The shared client instance is used, so no client reference is held.
        BrowserClient.sInstance.start();
    }
}
