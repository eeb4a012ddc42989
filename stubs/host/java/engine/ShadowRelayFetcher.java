// Stand-in for the native engine's relay fetch (see Engine): nativeInit fetches the URL on an
// engine thread and calls RelayFetcher.onComplete with the status, headers and body.
package engine;

import com.fenvoro.lemonade.RelayFetcher;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(value = RelayFetcher.class, isInAndroidSdk = false)
public class ShadowRelayFetcher {
    private static int nextTaskId;

    @RealObject
    protected RelayFetcher fetcher;

    @Implementation
    protected long nativeInit(String url, String userAgent, String postBody, String contentType, String initialReferrer) {
        Engine.record("nativeInit", url);
        int taskId = ++nextTaskId;
        new Thread(() -> {
            int code = 0;
            List<String> names = new ArrayList<>();
            List<String> values = new ArrayList<>();
            String body = "";
            try {
                // HttpURLConnection follows redirects only within one protocol, so an
                // http-to-https redirect comes back as its own 3xx status, headers and body.
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestProperty("User-Agent", userAgent);
                if (initialReferrer != null && !initialReferrer.isEmpty()) {
                    connection.setRequestProperty("Referer", initialReferrer);
                }
                if (postBody != null && !postBody.isEmpty()) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", contentType);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(postBody.getBytes(StandardCharsets.UTF_8));
                    }
                }
                code = connection.getResponseCode();
                for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                    if (header.getKey() != null) {
                        names.add(header.getKey());
                        values.add(String.join(", ", header.getValue()));
                    }
                }
                try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    if (in != null) {
                        in.transferTo(out);
                    }
                    body = out.toString("UTF-8");
                }
            } catch (Exception e) {
                // A failed fetch completes with status 0 and no headers or body.
            }
            int status = code;
            String text = body;
            Engine.post(() -> ReflectionHelpers.callInstanceMethod(fetcher, "onComplete",
                    ClassParameter.from(int.class, status), ClassParameter.from(int.class, taskId),
                    ClassParameter.from(String[].class, names.toArray(new String[0])),
                    ClassParameter.from(String[].class, values.toArray(new String[0])),
                    ClassParameter.from(String.class, text)));
        }, "RelayFetch" + taskId).start();
        return taskId;
    }
}
