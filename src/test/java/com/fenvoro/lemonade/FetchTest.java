/*
 * Tests the URLFetcher and RelayFetcher against real JDK HttpServer or HttpsServer instances bound
 * to a free loopback port. Each URLFetcher is set up through its setter callbacks, then
 * StartNativeCallback runs the fetch and returns the body on the calling thread, after which the
 * code, message, timeout flag and headers are read back. Every test calls serve first: it stores
 * the server in a shared field, which local() reads for the port and stop() shuts down. The proxy
 * tests change JVM system properties and the shared saved-proxy list, and stop() restores and
 * clears both after every test.
 */
package com.fenvoro.lemonade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.File;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The engine's part is played here: it creates a URLFetcher, sets it up and starts it, as the native side does. */
@RunWith(RobolectricTestRunner.class)
public class FetchTest {
    /**
     * Holds the CA file written by the certificate test; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * JUnit builds a new instance for every test, so this snapshot is taken before that test runs.
     * The clone is needed because System.getProperties returns the live object that setProperty
     * changes, so an uncloned reference would see the test's own changes.
     */
    private final Properties deviceProperties = (Properties) System.getProperties().clone();
    /**
     * Set by serve; stop() dereferences it, so every test must call serve before it ends.
     */
    private HttpServer server;

    @After
    public void stop() {
        // A delay of 0 closes at once instead of waiting for handlers still sleeping on the /slow
        // or /stalled paths.
        server.stop(0);
        // Rolls back http.proxyHost, http.proxyPort and http.nonProxyHosts so a proxy set by one
        // test cannot route a later test's requests.
        System.setProperties(deviceProperties);
        // The list is static, so credentials saved by one test would otherwise still be there for
        // the next.
        LemonUtilities.savedProxySettings.clear();
    }

    @Test
    public void fetchesWithMethodHeadersAndBody() throws Exception {
        serve(exchange -> {
            // The method, URI, custom header, Content-Type and body are echoed as one
            // space-separated line, so a single assertion checks every part of the request the
            // fetcher sent.
            String seen = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + exchange.getRequestHeaders().getFirst("X-Engine") + " "
                    + exchange.getRequestHeaders().getFirst("Content-Type") + " " + read(exchange.getRequestBody());
            exchange.getResponseHeaders().add("X-Reply", "yes");
            respond(exchange, 201, seen);
        });
        URLFetcher fetcher = URLFetcher.getInstanceNativeCallback(local("/form?x=1"));
        fetcher.setPostDataNativeCallback("name=puffin");
        fetcher.setMethodNativeCallback("PUT");
        fetcher.addExtraHttpHeadersNativeCallback("X-Engine", "1");
        fetcher.setTimeoutNativeCallback(5000);

        // Only X-Engine was added, yet the echoed Content-Type is the form-urlencoded UTF-8 type.
        // This shows the fetcher labels the post data itself, while the PUT set earlier replaces
        // the method and the query string is kept.
        assertEquals("PUT /form?x=1 1 application/x-www-form-urlencoded; charset=utf-8 name=puffin", fetcher.StartNativeCallback());
        assertEquals(201, fetcher.getResponseCodeNativeCallback());
        // A 2xx leaves the message empty, whereas the 404 in the next test yields the reason
        // phrase.
        assertEquals("", fetcher.getErrorMessageNativeCallback());
        assertFalse(fetcher.isTimeoutNativeCallback());
        // header() compares names ignoring case, so the assertion does not depend on how the
        // server capitalises X-Reply.
        assertEquals("yes", header(fetcher, "X-Reply"));
    }

    @Test
    public void redirectsErrorsAndTimeouts() throws Exception {
        // Four paths are served. /moved gives a relative redirect, /slow delays the whole reply,
        // /stalled sends headers and then only part of the body, and anything else gets a 404
        // whose body names the path.
        serve(exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/moved")) {
                exchange.getResponseHeaders().add("Location", "/gone");
                respond(exchange, 302, "");
            } else if (path.equals("/slow")) {
                sleep(2000);
                respond(exchange, 200, "late");
            } else if (path.equals("/stalled")) {
                // A declared length of 100 with only 4 bytes written leaves the client waiting for
                // body bytes, so the timeout hits while reading, not while waiting for headers.
                exchange.sendResponseHeaders(200, 100);
                exchange.getResponseBody().write("part".getBytes());
                exchange.getResponseBody().flush();
                sleep(2000);
                exchange.close();
            } else {
                respond(exchange, 404, "no " + path);
            }
        });
        URLFetcher followed = URLFetcher.getInstanceNativeCallback(local("/moved"));
        // Redirects are followed by default. The relative /gone is resolved against the same host,
        // and the final 404's body comes back as the result, with the reason phrase as the
        // message.
        assertEquals("no /gone", followed.StartNativeCallback());
        assertEquals(404, followed.getResponseCodeNativeCallback());
        assertEquals("Not Found", followed.getErrorMessageNativeCallback());

        URLFetcher kept = URLFetcher.getInstanceNativeCallback(local("/moved"));
        // With redirects off, the 302 itself is the result and its Location header is returned
        // exactly as sent.
        kept.setEnableRedirectNativeCallback(false);
        kept.StartNativeCallback();
        assertEquals(302, kept.getResponseCodeNativeCallback());
        assertEquals("/gone", header(kept, "Location"));

        URLFetcher slow = URLFetcher.getInstanceNativeCallback(local("/slow"));
        slow.setTimeoutNativeCallback(300);
        // The 2000 ms sleep is far past the 300 ms limit. A timeout yields an empty body and code
        // 0.
        assertEquals("", slow.StartNativeCallback());
        assertEquals(0, slow.getResponseCodeNativeCallback());
        assertTrue(slow.isTimeoutNativeCallback());

        // The body stops coming: the fetch ends as a timeout too.
        URLFetcher stalled = URLFetcher.getInstanceNativeCallback(local("/stalled"));
        stalled.setTimeoutNativeCallback(300);
        // The fetch runs on another thread with a 10-second cap, so a read that ignores the
        // timeout fails the test instead of hanging it. The 4 bytes already received are not
        // returned.
        assertEquals("", CompletableFuture.supplyAsync(stalled::StartNativeCallback).get(10, TimeUnit.SECONDS));
        assertEquals(0, stalled.getResponseCodeNativeCallback());
        assertTrue(stalled.isTimeoutNativeCallback());
    }

    @Test
    public void answersTheProxyChallengeWithTheSavedCredentials() throws Exception {
        // Synchronized because handlers run on the server's thread pool while the test thread
        // reads the list.
        List<String> authorizations = Collections.synchronizedList(new ArrayList<>());
        serve(exchange -> {
            String authorization = exchange.getRequestHeaders().getFirst("Proxy-Authorization");
            // String.valueOf records a missing header as the text "null", so the first,
            // unauthenticated request can be asserted.
            authorizations.add(String.valueOf(authorization));
            // Requests for /digest get a Digest challenge with qop auth and an opaque value; every
            // other path gets a Basic challenge.
            boolean digest = exchange.getRequestURI().getPath().equals("/digest");
            if (authorization == null) {
                exchange.getResponseHeaders().add("Proxy-Authenticate", digest
                        ? "Digest realm=\"office\", nonce=\"n0nce\", qop=\"auth\", opaque=\"op\"" : "Basic realm=\"office\"");
                respond(exchange, 407, "");
            } else if (digest ? digestAnswers(authorization, "ann", "s3cret", "GET")
                    : authorization.equals("Basic " + Base64.getEncoder().encodeToString("ann:s3cret".getBytes(StandardCharsets.UTF_8)))) {
                respond(exchange, 200, "proxied " + exchange.getRequestURI());
            } else {
                respond(exchange, 403, "");
            }
        });
        int port = server.getAddress().getPort();
        // The device's proxy setting, which the platform's selector reads.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        // The credentials the person saved for this proxy.
        ProxySetting saved = new ProxySetting();
        saved.mType = 1;
        // Address and port are the same as the proxy properties set above.
        saved.mAddress = "127.0.0.1";
        saved.mPort = port;
        saved.mUsername = "ann";
        saved.mPassword = "s3cret";
        LemonUtilities.savedProxySettings.add(saved);

        URLFetcher fetcher = URLFetcher.getInstanceNativeCallback("http://puffin.test/page");
        assertEquals("proxied http://puffin.test/page", fetcher.StartNativeCallback());
        assertEquals(200, fetcher.getResponseCodeNativeCallback());
        // The first request goes out without Proxy-Authorization; after the 407 the fetcher
        // retries once with the saved credentials, so exactly two requests arrive.
        assertEquals("null", authorizations.get(0));
        assertEquals(2, authorizations.size());

        URLFetcher digest = URLFetcher.getInstanceNativeCallback("http://puffin.test/digest");
        assertEquals("proxied http://puffin.test/digest", digest.StartNativeCallback());
        // The Digest exchange also takes two requests: 2 from the first fetch plus 2 makes 4.
        assertEquals(4, authorizations.size());
    }

    @Test
    public void aProxyChallengeForAHostWithNoProxyIsReturnedAsIs() throws Exception {
        serve(exchange -> {
            // Requests for puffin.test are redirected to other.test; a request for any other host
            // gets a Basic 407.
            if (exchange.getRequestURI().getHost().equals("puffin.test")) {
                exchange.getResponseHeaders().add("Location", "http://other.test/next");
                respond(exchange, 302, "");
            } else {
                exchange.getResponseHeaders().add("Proxy-Authenticate", "Basic realm=\"office\"");
                respond(exchange, 407, "");
            }
        });
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        // The device reaches other.test directly, so no proxy is listed for it.
        System.setProperty("http.nonProxyHosts", "other.test");

        URLFetcher fetcher = URLFetcher.getInstanceNativeCallback("http://puffin.test/page");
        fetcher.StartNativeCallback();
        // Nothing was added to savedProxySettings in this test, and the fetch result is the 407
        // itself rather than code 0 or a retry.
        assertEquals(407, fetcher.getResponseCodeNativeCallback());
    }

    /** Whether a Digest Proxy-Authorization (RFC 2617, qop auth) proves the user knows the password. */
    private static boolean digestAnswers(String authorization, String user, String password, String method) {
        // Each key=value pair goes into the map. A quoted value is captured by group 2 and a bare
        // one by group 3, so realm="office" yields office and nc=00000001 yields 00000001.
        Map<String, String> p = new HashMap<>();
        Matcher m = Pattern.compile("(\\w+)=(?:\"([^\"]*)\"|([^,\\s]*))").matcher(authorization);
        while (m.find()) {
            p.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
        }
        // HA1 hashes user, realm and password, and HA2 hashes method and URI. A missing key joins
        // in as "null", so the hash simply fails to match and no exception is thrown.
        String ha1 = md5(user + ":" + p.get("realm") + ":" + password);
        String ha2 = md5(method + ":" + p.get("uri"));
        // The response must equal MD5 of HA1, nonce, nc, cnonce, the fixed qop auth and HA2,
        // joined by colons. The opaque value from the challenge must also be sent back unchanged.
        return authorization.startsWith("Digest ") && user.equals(p.get("username")) && "op".equals(p.get("opaque"))
                && md5(ha1 + ":" + p.get("nonce") + ":" + p.get("nc") + ":" + p.get("cnonce") + ":auth:" + ha2).equals(p.get("response"));
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            // ISO-8859-1 turns each char into one byte. The %02x format gives two lowercase hex
            // digits per byte, even for negative bytes, so the result is always 32 characters.
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.ISO_8859_1))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // Every Java platform must provide MD5, so a failure here ends the test instead of
            // being declared as a checked exception.
            throw new AssertionError(e);
        }
    }

    @Test
    public void verifiesTheCertificateAgainstTheHostNamesTheEngineGives() throws Exception {
        // A server whose certificate names puffin.test only, issued by the CA file the engine gives.
        byte[] key = Base64.getDecoder().decode("MEECAQAwEwYHKoZIzj0CAQYIKoZIzj0DAQcEJzAlAgEBBCDpOdq/LdwjX2HnKDdkyXKhhI5okN4kiMeVKc526mzl9g==");
        String pem = "-----BEGIN CERTIFICATE-----\nMIIBXzCCAQSgAwIBAgIJALglrsyA5LTpMAoGCCqGSM49BAMCMBYxFDASBgNVBAMTC3B1ZmZpbi50ZXN0MCAXDTAwMDEw"
                + "MTAyMzQ1OFoYDzIxOTkxMTEzMDIzNDU4WjAWMRQwEgYDVQQDEwtwdWZmaW4udGVzdDBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABDo9QWNLssUA8RvD"
                + "OGS0A6r5d103Y5dJyfKly6bkRKTVIvl9onz7oseuyFVMHHyUiNc3Cb7v7Fh1AOLFMr8FW7+jOTA3MB0GA1UdDgQWBBQwvDjlDq2WwzDWh2BVvK8uOgyb"
                + "7DAWBgNVHREEDzANggtwdWZmaW4udGVzdDAKBggqhkjOPQQDAgNJADBGAiEAk2j0qs2WjFJpZ4muwyrcxjNPEj5k8PSfE1EYTtUCTykCIQC14ABRkyaS"
                + "rT5nZKFkdHmpc1TuMLlxzmACHvZQDI49rA==\n-----END CERTIFICATE-----\n";
        // The same PEM is written as the CA file given to the fetcher and used below as the
        // server's only certificate. Trusting the file therefore trusts the server's chain.
        File caFile = folder.newFile("cacert.pem");
        Files.write(caFile.toPath(), pem.getBytes(StandardCharsets.US_ASCII));
        // The keystore entry and KeyManagerFactory.init both use an empty password; they must
        // match or init cannot recover the key.
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(null, null);
        keys.setKeyEntry("puffin", KeyFactory.getInstance("EC").generatePrivate(new PKCS8EncodedKeySpec(key)), new char[0],
                new Certificate[]{CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(pem.getBytes(StandardCharsets.US_ASCII)))});
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, new char[0]);
        SSLContext tls = SSLContext.getInstance("TLS");
        // Null trust managers and randomness leave the JSSE defaults in place; the server asks for
        // no client certificate.
        tls.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        // The two-argument serve keeps the HTTPS server in the shared field so stop() shuts it
        // down. The URL is built by hand because local() always uses http.
        serve(https, exchange -> respond(exchange, 200, "secure"));
        // The URL names the IP address, not puffin.test, so success depends on the hostnames given
        // to the fetcher.
        String url = "https://127.0.0.1:" + server.getAddress().getPort() + "/";

        URLFetcher named = URLFetcher.getInstanceNativeCallback(url);
        named.setCACertFileNativeCallback(caFile.getPath());
        named.setHostnameNativeCallback("puffin.test");
        assertEquals("secure", named.StartNativeCallback());

        URLFetcher listed = URLFetcher.getInstanceNativeCallback(url);
        listed.setCACertFileNativeCallback(caFile.getPath());
        // A list succeeds when any entry matches the certificate; here other.test does not and
        // puffin.test does.
        listed.addHostnamesNativeCallback(new String[]{"other.test", "puffin.test"});
        assertEquals("secure", listed.StartNativeCallback());

        URLFetcher unnamed = URLFetcher.getInstanceNativeCallback(url);
        unnamed.setCACertFileNativeCallback(caFile.getPath());
        // With no hostname supplied the same server fails verification: empty body, code 0, and a
        // message containing "not verified".
        assertEquals("", unnamed.StartNativeCallback());
        assertEquals(0, unnamed.getResponseCodeNativeCallback());
        assertTrue(unnamed.getErrorMessageNativeCallback(), unnamed.getErrorMessageNativeCallback().contains("not verified"));
    }

    @Test
    public void aRelayFetchDeliversItsResultToTheCallback() throws Exception {
        serve(exchange -> {
            exchange.getResponseHeaders().add("X-Relay", "1");
            // Echoes the User-Agent and Referer headers the relay fetch sent.
            respond(exchange, 200, exchange.getRequestHeaders().getFirst("User-Agent") + " from " + exchange.getRequestHeaders().getFirst("Referer"));
        });
        List<Object> result = new ArrayList<>();
        // Arguments are the URL, user agent, two empty strings, referer and callback. Nothing else
        // is called, so constructing the object is what starts the fetch.
        new RelayFetcher(local("/relay"), "PuffinTest/1", "", "", "http://start.test/", (code, taskId, headers, body) -> {
            result.add(code);
            // The JDK server's Headers class normalises names to a capital first letter followed
            // by lower case, so X-Relay is sent as X-relay, which is the key looked up here.
            result.add(headers.get("X-relay"));
            result.add(body);
        });
        // Up to 100 rounds of 50 ms, 5 s in all. Each sleep gives the background fetch time, and
        // idling the main looper runs any callback posted to it.
        for (int i = 0; i < 100 && result.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Arrays.asList(200, "1", "PuffinTest/1 from http://start.test/"), result);
    }

    private void serve(HttpHandler handler) throws IOException {
        // Port 0 lets the system pick a free port, and a backlog of 0 uses the default queue
        // length.
        serve(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0), handler);
    }

    private void serve(HttpServer server, HttpHandler handler) {
        this.server = server;
        server.createContext("/", handler);
        // Without an executor, handlers run one at a time on the server's dispatcher thread. A
        // handler sleeping on /slow or /stalled would then hold up every later request.
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
    }

    private String local(String path) {
        // Valid only after serve, since the port comes from the stored server.
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * Returns the first header whose name matches ignoring case, or null if none does.
     */
    private static String header(URLFetcher fetcher, String name) {
        for (URLFetcher.HttpHeader header : fetcher.getResponseHeadersNativeCallback()) {
            if (header.key.equalsIgnoreCase(name)) {
                return header.value;
            }
        }
        return null;
    }

    private static void respond(com.sun.net.httpserver.HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // For sendResponseHeaders, -1 means no body and 0 means a chunked body of unknown length,
        // so an empty body must be sent as -1.
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        // Closing the response stream is what ends the exchange; try-with-resources closes it even
        // if the write fails.
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Sets the interrupt flag again so the server thread can still see the interruption.
            Thread.currentThread().interrupt();
        }
    }
}
