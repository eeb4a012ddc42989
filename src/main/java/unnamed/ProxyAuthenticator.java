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

/**
 * Groups unrelated helpers: styleable attribute arrays, a retry rule, proxy authentication and
 * small utilities.
 */
public  final class ProxyAuthenticator implements Authenticator {
    public static final int[] nameIdTagAttrs = new int[]{16842755, 16842960, 16842961};
    public static final int[] nameTagAttrs = new int[]{16842755, 16842961};
    public static final String[] LIBRARIES = new String[] {
            "ffmpeg",
            "puffin",
    };

    public ProxyAuthenticator() {}

    /**
     * Returns the first element of each Pair, in the same order; elements that are not Pairs throw
     * ClassCastException.
     */
    public static ArrayList extractFirsts(ArrayList arrayList) {
        ArrayList arrayList2 = new ArrayList(arrayList.size());
        Iterator it2 = arrayList.iterator();
        while (it2.hasNext()) {
            arrayList2.add(((Pair) it2.next()).first);
        }
        return arrayList2;
    }

    public Object shouldRetry(Object obj, Object obj2) {
        Integer num = (Integer) obj;
        Throwable th = (Throwable) obj2;
        // Retries only on FileNotFoundException, and only while fewer than 2 attempts have been
        // made.
        return Boolean.valueOf(num.intValue() < 2 && (th instanceof FileNotFoundException));
    }

    @Override
    public Request authenticate(Route route, Response request) throws IOException {
        Authenticator handler;
        List<Challenge> o = request.challenges();
        // With no challenges there is nothing to answer, so null is returned and the request is
        // not retried.
        if (!o.isEmpty()) {
            Challenge challenge2 = o.get(0);
            String lowerCase = challenge2.scheme().toLowerCase();
            ProxySetting[] proxyList = LemonUtilities.getProxyList(request.request().url().toString());
            String a = request.request().header("Proxy-Authorization");
            // Credentials are sent only when the first proxy has a username and no
            // Proxy-Authorization was already sent; this keeps a rejected login from being
            // replayed forever.
            if (proxyList.length > 0 && !proxyList[0].mUsername.isEmpty() && (a == null || a.isEmpty())) {
                ProxySetting proxySetting = proxyList[0];
                String str = proxySetting.mUsername;
                String str2 = proxySetting.mPassword;
                // Scheme matching uses the lowercased name, so "Basic" and "DIGEST" are both
                // handled.
                if (lowerCase.equals("basic")) {
                    handler = new BasicAuthHandler(str, str2);
                } else if (lowerCase.equals("digest")) {
                    handler = new DigestAuthHandler(str, str2);
                } else {
                    handler = null;
                }
                // Any other scheme with stored credentials falls through to null, so the challenge
                // is not answered.
                if (handler != null) {
                    return handler.authenticate(route, request);
                }
            } else if (proxyList.length > 0 && !lowerCase.equals("okhttp-preemptive")) {
                // Only a URL with a proxy asks the person for credentials; with none, null is returned.
                BrowserClient.sInstance.onNeedProxyAuthenticationNativeCallback(proxyList[0].mType, proxyList[0].mAddress, proxyList[0].mPort, challenge2.realm());
            }
        }
        return null;
    }

    /**
     * False when either argument is null, even when both are null.
     */
    public static boolean equalsNonNull(String str, String str2) {
        return (str == null || str2 == null || !str.equals(str2)) ? false : true;
    }

    public ProxyAuthenticator(Tab tab) {
        new WeakReference(tab);
    }
}
