// Stand-in for the native engine and its remote rendering server (the "puffin" library), which
// can't be had here: Robolectric shadows of the classes that declare the natives call back into
// the app as the engine would. This class keeps the stand-in's state.
package engine;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Engine {
    /** The server address the client was started with. */
    public static String serverAddress;
    public static boolean connected;
    /** Data usage counters (bytes) the engine reports to the client (gcdu/gsdu). */
    public static long clientDataUsage;
    public static long serverDataUsage;
    /** Every native call the Java side made that the stand-in answers, as "name(args)". */
    public static final List<String> calls = new ArrayList<>();
    /** Credentials the client stored with scd, by key. */
    public static final Map<String, String> credentials = new java.util.HashMap<>();
    /** Every file a page uploaded, as the engine read it from the app, in order. */
    public static final List<ShadowPuffinPage.Upload> uploads = new ArrayList<>();

    static final Map<Object, PageState> pages = new IdentityHashMap<>();
    static int nextPageId;
    /** The web-app manifest fetchers nativeInit made and nativeDestroy has not let go of. */
    static final Set<Long> manifestFetchers = new HashSet<>();
    static long nextManifestFetcher;

    /** One page on the "server": its id and its history. */
    static final class PageState {
        final int id = ++nextPageId;
        final List<String> urls = new ArrayList<>();
        final List<String> titles = new ArrayList<>();
        int index = -1;
        boolean active;
    }

    public static void reset() {
        serverAddress = null;
        connected = false;
        clientDataUsage = 0;
        serverDataUsage = 0;
        calls.clear();
        credentials.clear();
        uploads.clear();
        pages.clear();
        manifestFetchers.clear();
    }

    static void record(String name, Object... args) {
        StringBuilder call = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            call.append(i == 0 ? "" : ",").append(args[i]);
        }
        calls.add(call.append(')').toString());
    }

    /** Engine callbacks run later on the main looper, never inside the native call. */
    static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    /** The document's title when it can be read here, else its URL. */
    static String titleOf(String url) {
        String html = read(url);
        if (html != null) {
            Matcher title = Pattern.compile("<title[^>]*>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(html);
            if (title.find()) {
                return title.group(1).trim();
            }
        }
        return url;
    }

    /** The text at url when it can be read here (file:, data:, http(s) on this machine), else null. */
    static String read(String url) {
        try {
            if (url.startsWith("file:")) {
                return new String(Files.readAllBytes(Paths.get(new URI(url))), StandardCharsets.UTF_8);
            } else if (url.startsWith("data:")) {
                int comma = url.indexOf(',');
                String meta = url.substring(5, comma);
                String body = url.substring(comma + 1);
                return meta.endsWith(";base64") ? new String(Base64.getDecoder().decode(body), StandardCharsets.UTF_8)
                        : URLDecoder.decode(body, "UTF-8");
            } else if ((url.startsWith("http:") || url.startsWith("https:")) && isThisMachine(new URL(url).getHost())) {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                try (InputStream in = connection.getInputStream()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0 && out.size() < 1 << 20; ) {
                        out.write(buffer, 0, n);
                    }
                    return out.toString("UTF-8");
                }
            }
        } catch (Exception e) {
            // An unreadable document reads as none.
        }
        return null;
    }

    private static boolean isThisMachine(String host) throws Exception {
        InetAddress address = InetAddress.getByName(host);
        return address.isLoopbackAddress() || address.isAnyLocalAddress()
                || java.net.NetworkInterface.getByInetAddress(address) != null;
    }
}
