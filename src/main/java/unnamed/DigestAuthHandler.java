/*
 * Proxy authentication for OkHttp: when a proxy answers with a Digest challenge, a
 * Proxy-Authorization header is built from the stored credentials, the challenge's nonce, realm,
 * qop and opaque and the request's method and target, and the same request is returned with it.
 * Without a Digest challenge it returns null, and OkHttp then stops retrying and hands back the
 * proxy's response.
 */
package unnamed;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import okhttp3.Authenticator;
import okhttp3.Challenge;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

/**
 * Answers a Digest proxy challenge (RFC 2617, MD5, qop "auth" when offered) with the stored user
 * name and password.
 */
public final class DigestAuthHandler implements Authenticator {
    private final String username;
    private final String password;

    public DigestAuthHandler(String username, String password) {
        this.username = username;
        this.password = password;
    }

    @Override
    public Request authenticate(Route route, Response response) {
        Challenge challenge = null;
        // Only the first challenge whose scheme is Digest, in any letter case, is used; Basic and
        // other schemes are passed over.
        for (Challenge c : response.challenges()) {
            if (c.scheme().equalsIgnoreCase("digest")) {
                challenge = c;
                break;
            }
        }
        if (challenge == null) {
            return null;
        }
        Request request = response.request();
        // A challenge without a realm is hashed and sent with an empty realm.
        String realm = challenge.realm() == null ? "" : challenge.realm();
        String nonce = challenge.authParams().get("nonce");
        String opaque = challenge.authParams().get("opaque");
        String qop = challenge.authParams().get("qop");
        HttpUrl url = request.url();
        // A CONNECT tunnel names its target as host:port; other requests go to the proxy with the
        // absolute URL.
        String uri = request.method().equals("CONNECT") ? url.host() + ":" + url.port() : url.toString();
        // HA1 is MD5 of user:realm:password and HA2 is MD5 of method:uri, each as lowercase hex.
        String ha1 = md5(username + ":" + realm + ":" + password);
        String ha2 = md5(request.method() + ":" + uri);
        StringBuilder header = new StringBuilder("Digest username=\"").append(username)
                .append("\", realm=\"").append(realm)
                .append("\", nonce=\"").append(nonce)
                .append("\", uri=\"").append(uri).append('"');
        // Any qop text containing "auth" takes this branch, a list such as "auth,auth-int"
        // included.
        if (qop != null && qop.contains("auth")) {
            // Eight random bytes give a 16-character hex cnonce, and the nonce count is always
            // 00000001.
            byte[] random = new byte[8];
            new SecureRandom().nextBytes(random);
            String cnonce = hex(random);
            header.append(", qop=auth, nc=00000001, cnonce=\"").append(cnonce)
                    .append("\", response=\"").append(md5(ha1 + ":" + nonce + ":00000001:" + cnonce + ":auth:" + ha2)).append('"');
        } else {
            // With no usable qop the response is MD5 of HA1:nonce:HA2.
            header.append(", response=\"").append(md5(ha1 + ":" + nonce + ":" + ha2)).append('"');
        }
        if (opaque != null) {
            header.append(", opaque=\"").append(opaque).append('"');
        }
        header.append(", algorithm=MD5");
        return request.newBuilder().header("Proxy-Authorization", header.toString()).build();
    }

    private static String md5(String s) {
        try {
            // ISO-8859-1 turns each character into one byte, and characters outside it become '?'
            // before hashing.
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.ISO_8859_1)));
        } catch (NoSuchAlgorithmException e) {
            throw new AssertionError(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff makes the signed byte 0 to 255, so -1 prints as "ff" and never
            // with a sign.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
