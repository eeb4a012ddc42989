// Stand-in for the native engine's client side (see Engine): answers BrowserClient's natives.
package engine;

import android.content.Context;

import com.fenvoro.lemonade.BrowserClient;
import com.fenvoro.lemonade.LemonUtilities;
import com.fenvoro.lemonade.PuffinPage;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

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

    /** The client type of this build, as the app tells the engine. */
    @Implementation
    protected static String gct() {
        return LemonUtilities.getClientType();
    }

    /** This install's id: made the first time it is asked for and kept in the app's files. */
    @Implementation
    protected String gpi() {
        Path id = new File(client.context.getFilesDir(), "engine_install_id").toPath();
        try {
            if (!Files.exists(id)) {
                Files.write(id, UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8));
            }
            return new String(Files.readAllBytes(id), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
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

    /** The answer to the engine's proxy authentication request. */
    @Implementation
    protected void orc() {
        Engine.record("orc");
    }

    /** Stores a credential the client sends ("host:port:U" / "host:port:P"). */
    @Implementation
    protected void scd(String key, String value) {
        Engine.record("scd", key, value);
        Engine.credentials.put(key, value);
    }

    /** Answers a stored credential, "" when none was stored. */
    @Implementation
    protected String lcd(String key) {
        String value = Engine.credentials.get(key);
        return value == null ? "" : value;
    }

    @Implementation
    protected void nativeRespodServerNotResponding(boolean inForeground, boolean respond) {
        Engine.record("nativeRespodServerNotResponding", inForeground, respond);
    }

    /** Bytes the client has received so far, as the engine counts them. */
    @Implementation
    protected long gcdu() {
        return Engine.clientDataUsage;
    }

    /** Bytes the server has fetched for the client so far. */
    @Implementation
    protected long gsdu() {
        return Engine.serverDataUsage;
    }

    /** Display rotation, in degrees. */
    @Implementation
    protected void sdo(int degrees) {
        Engine.record("sdo", degrees);
    }

    /** The client's settings changed: native reads them again. */
    @Implementation
    protected void c() {
        Engine.record("c");
    }

    /** A media session action (MediaSessionManager's codes): play (0) and pause (1) change the page's media. */
    @Implementation
    protected void dmsa(int action) {
        Engine.record("dmsa", action);
        if (action == 0 || action == 1) {
            reportMedia(action == 0);
        }
    }

    /** The media state is asked for again: the engine reports it as it stands. */
    @Implementation
    protected void hms() {
        Engine.record("hms");
        reportMedia(null);
    }

    /** Audio focus lost: the page's media pauses. */
    @Implementation
    protected void nsmps() {
        Engine.record("nsmps");
        reportMedia(false);
    }

    /** Reports the media the engine last reported (the client's copy), playing or paused as given; a playing page offers pause, a paused one play. */
    private void reportMedia(Boolean playing) {
        unnamed.MediaSessionInfo media = client.mediaSessionManager.mediaState;
        boolean nowPlaying = playing == null ? media.playing : playing;
        int[] actions = new int[media.actions.size()];
        for (int i = 0; i < actions.length; i++) {
            int action = media.actions.get(i);
            actions[i] = action == 0 || action == 1 ? (nowPlaying ? 1 : 0) : action;
        }
        Engine.post(() -> ReflectionHelpers.callInstanceMethod(client, "onMediaSessionInfoChangedNativeCallback",
                ClassParameter.from(boolean.class, media.active), ClassParameter.from(boolean.class, nowPlaying),
                ClassParameter.from(boolean.class, media.incognito), ClassParameter.from(boolean.class, media.keepPlayingOffWifi),
                ClassParameter.from(String.class, media.title), ClassParameter.from(String.class, media.artist),
                ClassParameter.from(String.class, media.album), ClassParameter.from(String.class, media.origin),
                ClassParameter.from(android.graphics.Bitmap.class, media.artwork), ClassParameter.from(int[].class, actions)));
    }

    /** A web push notification's click (actionIndex -1 for its body) goes to the page's service worker. */
    @Implementation
    protected void onfclk(String id, String origin, String scope, boolean incognito, int actionIndex, String reply) {
        Engine.record("onfclk", id, origin, scope, incognito, actionIndex, reply);
    }

    @Implementation
    protected void onfclz(String id, String origin, boolean incognito, boolean byUser) {
        Engine.record("onfclz", id, origin, incognito, byUser);
    }

    /** A location fix for the pages that watch the position. */
    @Implementation
    protected void sp(double lat, double lng, double alt, double accuracy, double bearing, double speed, long time) {
        Engine.record("sp", lat, lng, alt, accuracy, bearing, speed, time);
    }
}
