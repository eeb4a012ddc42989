package unnamed;

import java.util.ArrayList;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import okhttp3.internal.tls.OkHostnameVerifier;

/**
 * Verifies a server certificate against the host name the engine named (hostname) instead of the
 * host in the URL, or against any of the extra trusted host names.
 */
public final class TrustedHostVerifier implements HostnameVerifier {
    public String hostname;
    public final ArrayList<String> hostnames = new ArrayList<>();

    @Override
    public boolean verify(String host, SSLSession session) {
        // When hostname is set, the URL's host is never checked. When it is null, the URL's host
        // is used.
        if (OkHostnameVerifier.INSTANCE.verify(hostname != null ? hostname : host, session)) {
            return true;
        }
        // Names are tried in order and the first match accepts. An empty list adds nothing.
        for (String name : hostnames) {
            if (OkHostnameVerifier.INSTANCE.verify(name, session)) {
                return true;
            }
        }
        return false;
    }
}
