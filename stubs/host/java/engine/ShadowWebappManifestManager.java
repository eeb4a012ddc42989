// Stand-in for the native engine's web-app manifest fetcher (see Engine): finds the page's
// <link rel="manifest">, reads and parses the manifest and answers WebappManifestManager's callbacks.
package engine;

import com.fenvoro.lemonade.PuffinPage;
import com.fenvoro.lemonade.webapp.WebappManifestManager;

import android.graphics.Color;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(value = WebappManifestManager.class, isInAndroidSdk = false)
public class ShadowWebappManifestManager {
    // The engine's numbering: display modes, screen orientation locks and icon purposes, by index.
    private static final List<String> DISPLAYS = Arrays.asList("", "browser", "minimal-ui", "standalone", "fullscreen");
    private static final List<String> ORIENTATIONS = Arrays.asList("", "portrait-primary", "portrait-secondary",
            "landscape-primary", "landscape-secondary", "any", "landscape", "portrait", "natural");
    private static final List<String> PURPOSES = Arrays.asList("any", "monochrome", "maskable");

    @RealObject
    protected WebappManifestManager manager;

    @Implementation
    protected long nativeInit() {
        long instance = ++Engine.nextManifestFetcher;
        Engine.manifestFetchers.add(instance);
        return instance;
    }

    @Implementation
    protected void nativeDestroy(long instance) {
        Engine.manifestFetchers.remove(instance);
    }

    /** Reads the manifest the page's document names and answers once the call has returned. */
    @Implementation
    protected void nativeRequestManifest(long instance, PuffinPage page) {
        Engine.PageState state = Engine.pages.get(page);
        // An unknown or destroyed fetcher, an unregistered page, or a page with no history returns
        // without any callback, not even the empty result.
        if (!Engine.manifestFetchers.contains(instance) || state == null || state.index < 0) {
            return;
        }
        String pageUrl = state.urls.get(state.index);
        try {
            String html = Engine.read(pageUrl);
            String href = html == null ? null : manifestHref(html);
            String manifestUrl = href == null ? null : URI.create(pageUrl).resolve(href).toString();
            String text = manifestUrl == null ? null : Engine.read(manifestUrl);
            if (text != null) {
                answer(new JSONObject(text), pageUrl, manifestUrl);
                return;
            }
        } catch (Exception e) {
            // A manifest that can't be parsed is no manifest.
        }
        Engine.post(() -> ReflectionHelpers.callInstanceMethod(manager, "onCompleteEmptyResult"));
    }

    private static String manifestHref(String html) {
        Matcher link = Pattern.compile("<link\\b[^>]*>", Pattern.CASE_INSENSITIVE).matcher(html);
        while (link.find()) {
            String tag = link.group();
            Matcher href = Pattern.compile("\\bhref\\s*=\\s*[\"']([^\"']*)[\"']", Pattern.CASE_INSENSITIVE).matcher(tag);
            // Only a quoted href and a rel whose first token is manifest match, so rel="preload
            // manifest" is missed even though HTML reads rel as a set of tokens; the first
            // matching link wins.
            if (Pattern.compile("\\brel\\s*=\\s*[\"']?manifest\\b", Pattern.CASE_INSENSITIVE).matcher(tag).find() && href.find()) {
                return href.group(1);
            }
        }
        return null;
    }

    private void answer(JSONObject manifest, String pageUrl, String manifestUrl) throws Exception {
        URI base = URI.create(manifestUrl);
        String startUrl = manifest.has("start_url") ? base.resolve(manifest.getString("start_url")).toString() : pageUrl;
        String scope = manifest.has("scope") ? base.resolve(manifest.getString("scope")).toString() : null;
        List<Object> icons = new ArrayList<>();
        JSONArray list = manifest.optJSONArray("icons");
        for (int i = 0; list != null && i < list.length(); i++) {
            Object icon = icon(list.getJSONObject(i), base);
            if (icon != null) {
                icons.add(icon);
            }
        }
        Integer theme = color(manifest.optString("theme_color", null));
        Integer background = color(manifest.optString("background_color", null));
        Engine.post(() -> ReflectionHelpers.callInstanceMethod(manager, "onComplete",
                ClassParameter.from(String.class, manifest.optString("name", null)),
                ClassParameter.from(String.class, manifest.optString("short_name", null)),
                ClassParameter.from(String.class, startUrl),
                ClassParameter.from(int.class, Math.max(0, DISPLAYS.indexOf(manifest.optString("display")))),
                ClassParameter.from(int.class, Math.max(0, ORIENTATIONS.indexOf(manifest.optString("orientation")))),
                ClassParameter.from(Object[].class, icons.toArray()),
                ClassParameter.from(String.class, scope),
                ClassParameter.from(boolean.class, theme != null), ClassParameter.from(int.class, theme == null ? 0 : theme),
                ClassParameter.from(boolean.class, background != null), ClassParameter.from(int.class, background == null ? 0 : background),
                ClassParameter.from(String.class, manifestUrl)));
    }

    /** An icon with its sizes ("any" is 0x0) and purposes; none when it has no src or no known purpose. */
    private static Object icon(JSONObject icon, URI base) {
        if (!icon.has("src")) {
            return null;
        }
        List<int[]> sizes = new ArrayList<>();
        for (String size : icon.optString("sizes").trim().toLowerCase().split("\\s+")) {
            if (size.equals("any")) {
                sizes.add(new int[] {0, 0});
            } else if (size.matches("[1-9]\\d*x[1-9]\\d*")) {
                String[] wh = size.split("x");
                sizes.add(new int[] {Integer.parseInt(wh[0]), Integer.parseInt(wh[1])});
            }
        }
        List<Integer> purposes = new ArrayList<>();
        for (String purpose : icon.optString("purpose", "any").trim().toLowerCase().split("\\s+")) {
            if (PURPOSES.contains(purpose)) {
                purposes.add(PURPOSES.indexOf(purpose));
            }
        }
        if (purposes.isEmpty()) {
            return null;
        }
        return ReflectionHelpers.callConstructor(WebappManifestManager.ImageResource.class,
                ClassParameter.from(String.class, base.resolve(icon.optString("src")).toString()),
                ClassParameter.from(String.class, icon.optString("type")),
                ClassParameter.from(int[].class, sizes.stream().mapToInt(s -> s[0]).toArray()),
                ClassParameter.from(int[].class, sizes.stream().mapToInt(s -> s[1]).toArray()),
                ClassParameter.from(int[].class, purposes.stream().mapToInt(Integer::intValue).toArray()));
    }

    /** A colour as ARGB, or null when it is not set or can't be read. */
    private static Integer color(String value) {
        try {
            // Color.parseColor reads only #RRGGBB, #AARRGGBB and its own colour names, so CSS
            // forms a manifest may use, such as #abc or rgb(), give no colour here.
            return value == null ? null : Color.parseColor(value.trim());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
