// Stand-in for the native engine's client side (see Engine): answers BrowserClient's natives.
package engine;

import android.content.Context;

import com.fenvoro.lemonade.BrowserClient;
import com.fenvoro.lemonade.PuffinPage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(value = BrowserClient.class, isInAndroidSdk = false)
public class ShadowBrowserClient {
    @RealObject
    protected BrowserClient client;

    @Implementation
    protected void nni(String serverAddress, Context context, boolean encoded) {
        Engine.record("nni", serverAddress);
        Engine.serverAddress = serverAddress;
    }

    @Implementation
    protected int gcs() {
        return Engine.connected ? 2 : 0;
    }

    /** Resume, which is also how the client starts and reconnects: connects to the server. */
    @Implementation
    protected void rc() {
        Engine.record("rc");
        if (Engine.connected) {
            return;
        }
        Engine.post(() -> {
            // The engine polls the device's network first; with none it reports error 1.
            if (!client.onClientPollNetworkConnectionNativeCallback()) {
                client.onReportConnectionErrorNativeCallback(1);
                return;
            }
            Engine.connected = true;
            client.onConnectionStateChangedNativeCallback(2);
            client.onReportConnectionErrorNativeCallback(0);
            client.onClientDidConnectNativeCallback(0);
        });
    }

    @Implementation
    protected void sc() {
        Engine.record("sc");
    }

    /** The licence check: this stand-in always refuses. */
    @Implementation
    protected void lcf() {
        Engine.record("lcf");
        Engine.post(() -> ReflectionHelpers.callInstanceMethod(client, "licenseCheckFailedNativeCallback",
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false)));
    }

    /** Creates the page the client has pending and loads url in it. */
    @Implementation
    protected void a(String url, int width, int height, int pageId, int zoom, int tabMode, boolean vertical, boolean incognito) {
        Engine.record("a", url);
        PuffinPage page = client.createBrowserPageNativeCallback(incognito, -1, false, false);
        if (page != null) {
            ShadowPuffinPage.create(page, url);
        }
    }
}
