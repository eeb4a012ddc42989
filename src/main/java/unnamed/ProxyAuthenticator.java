/*
 * Answers OkHttp proxy authentication challenges using the first proxy configured for the
 * request's URL. A Basic or Digest handler builds the retried request when that proxy has a
 * username and no credentials were sent yet. Otherwise the browser client may be asked for
 * credentials and null is returned. Small static helpers for pairs, retries and string equality
 * sit alongside.
 */
package unnamed;

import android.util.Pair;

import com.fenvoro.lemonade.BrowserClient;
import com.fenvoro.lemonade.LemonUtilities;
import com.fenvoro.lemonade.ProxySetting;
import com.fenvoro.tab.Tab;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Authenticator;
import okhttp3.Challenge;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

public  final class ProxyAuthenticator implements Authenticator {
    public static final int[] nameIdTagAttrs = new int[]{android.R.attr.name, android.R.attr.id, android.R.attr.tag};
    public static final int[] nameTagAttrs = new int[]{android.R.attr.name, android.R.attr.tag};
    public static final String[] LIBRARIES = new String[] {
            "ffmpeg",
            "puffin",
    };

    public ProxyAuthenticator() {}

    /**
     * The result has the same size and order as the input, and any element that is not a Pair
     * throws ClassCastException.
     */
    public static ArrayList extractFirsts(ArrayList arrayList) {
        ArrayList firsts = new ArrayList(arrayList.size());
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            firsts.add(((Pair) it.next()).first);
        }
        return firsts;
    }

    public Object shouldRetry(Object attemptCount, Object failure) {
        Integer num = (Integer) attemptCount;
        Throwable th = (Throwable) failure;
        // Example: attempt 1 with FileNotFoundException gives true, attempt 2 gives false, and any
        // other exception gives false.
        return Boolean.valueOf(num.intValue() < 2 && (th instanceof FileNotFoundException));
    }

    @Override
    public Request authenticate(Route route, Response response) throws IOException {
        Authenticator handler;
        List<Challenge> challenges = response.challenges();
        if (!challenges.isEmpty()) {
            // Only the first challenge is used, and its scheme is lowercased so Basic and basic
            // match alike.
            Challenge challenge = challenges.get(0);
            String scheme = challenge.scheme().toLowerCase();
            ProxySetting[] proxyList = LemonUtilities.getProxyList(response.request().url().toString());
            String sentAuthorization = response.request().header("Proxy-Authorization");
            // If the request already carried Proxy-Authorization or the proxy has no username, the
            // else branch asks the browser client for credentials instead. It skips
            // okhttp-preemptive, the scheme OkHttp uses for its own preemptive proxy request, and
            // null is returned either way.
            if (proxyList.length > 0 && !proxyList[0].mUsername.isEmpty() && (sentAuthorization == null || sentAuthorization.isEmpty())) {
                ProxySetting proxySetting = proxyList[0];
                String username = proxySetting.mUsername;
                String password = proxySetting.mPassword;
                if (scheme.equals("basic")) {
                    handler = new BasicAuthHandler(username, password);
                } else if (scheme.equals("digest")) {
                    handler = new DigestAuthHandler(username, password);
                } else {
                    // Schemes other than basic and digest leave handler null, so the method falls
                    // through to return null.
                    handler = null;
                }
                if (handler != null) {
                    return handler.authenticate(route, response);
                }
            } else if (proxyList.length > 0 && !scheme.equals("okhttp-preemptive")) {
                // Only a URL with a proxy asks the person for credentials; with none, null is returned.
                BrowserClient.sInstance.onNeedProxyAuthenticationNativeCallback(proxyList[0].mType, proxyList[0].mAddress, proxyList[0].mPort, challenge.realm());
            }
        }
        return null;
    }

    public static boolean equalsNonNull(String first, String second) {
        // False whenever either argument is null, even when both are.
        return (first == null || second == null || !first.equals(second)) ? false : true;
    }

    public ProxyAuthenticator(Tab tab) {
        new WeakReference(tab);
    }
}
