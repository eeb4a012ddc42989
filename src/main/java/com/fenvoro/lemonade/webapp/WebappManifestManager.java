/*
 * Asks native code for a page's manifest and relays the answer to an observer. requestManifest
 * creates the native instance on first use and reuses it afterwards. destroy releases the instance
 * and resets the handle to zero, so a later request creates a fresh one. Native code answers
 * through onCompleteEmptyResult or onComplete. onComplete turns the strings into Uri values, the
 * icon objects into ImageResource entries, and each has-colour flag plus its int into a nullable
 * Integer before calling the observer.
 */
package com.fenvoro.lemonade.webapp;

import android.net.Uri;

import com.fenvoro.lemonade.PuffinPage;

import java.util.Arrays;

import org.chromium.base.annotations.CalledByNative;

import unnamed.IconSize;
import unnamed.IconSizes;

public class WebappManifestManager {

    /**
     * Receives the manifest of the page passed to requestManifest; colours are null when the
     * manifest sets none.
     */
    public interface Observer {
        void onManifestEmpty();

        void onManifest(String name, String shortName, Uri startUrl, int display, int orientation, ImageResource[] icons,
                        Uri scope, Integer themeColor, Integer backgroundColor, Uri manifestUrl);
    }

    private final Observer observer;
    /**
     * Handle to the native instance; zero means none has been created yet or it has been
     * destroyed.
     */
    private long nativeInstance;

    public WebappManifestManager(Observer observer) {
        this.observer = observer;
    }

    public void requestManifest(PuffinPage page) {
        if (nativeInstance == 0) {
            nativeInstance = nativeInit();
        }
        nativeRequestManifest(nativeInstance, page);
    }

    public void destroy() {
        // The zero check makes repeated destroy calls do nothing. Resetting the handle to zero
        // lets requestManifest create a new instance afterwards.
        if (nativeInstance != 0) {
            nativeDestroy(nativeInstance);
            nativeInstance = 0;
        }
    }

    @CalledByNative
    private void onCompleteEmptyResult()
    {
        observer.onManifestEmpty();
    }

    @CalledByNative
    private void onComplete(String name, String shortName, String startUrl, int display, int orientation,
                            Object[] icons, String scope, boolean hasThemeColor,
                            int themeColor, boolean hasBackgroundColor, int backgroundColor,
                            String manifestUrl)
    {
        Uri start = Uri.parse(startUrl);
        // Copies the Object array into a typed array. An element that is not an ImageResource
        // makes Arrays.copyOf throw ArrayStoreException.
        ImageResource[] imageResources = Arrays.copyOf(icons, icons.length, ImageResource[].class);
        // A null scope stays null instead of being parsed.
        Uri scopeUri = null;
        if (scope != null) {
            scopeUri = Uri.parse(scope);
        }
        // A false has-flag turns the colour into null whatever int came with it. For example,
        // hasThemeColor false with themeColor 0 gives null, so the observer can tell an unset
        // colour from a colour value of 0.
        observer.onManifest(name, shortName, start, display, orientation, imageResources, scopeUri,
                hasThemeColor ? Integer.valueOf(themeColor) : null,
                hasBackgroundColor ? Integer.valueOf(backgroundColor) : null, Uri.parse(manifestUrl));
    }

    private native long nativeInit();
    private native void nativeRequestManifest(long nativeInstance, PuffinPage puffinPage);
    private native void nativeDestroy(long nativeInstance);

    /**
     * Icon entry built by native code; it exposes its sizes through IconSizes and keeps its own
     * copy of the flags.
     */
    public static class ImageResource implements IconSizes {

        public final int[] flags;
        public final IconSize[] sizes;

        @CalledByNative("ImageResource")
        private ImageResource(String src, String type, int[] widths, int[] heights,
                              int[] flags) {
            Uri.parse(src);
            // Widths and heights are paired by index, so heights must be at least as long as
            // widths. Width i and height i form size i.
            sizes = new IconSize[widths.length];
            for (int i = 0; i < widths.length; i++) {
                sizes[i] = new IconSize(widths[i], heights[i]);
            }
            // The flags are copied element by element, so later changes to the caller's array do
            // not reach this one. When assertions are enabled, each flag is checked to be
            // non-negative.
            this.flags = new int[flags.length];
            for (int i = 0; i < flags.length; i++) {
                this.flags[i] = flags[i];
                assert flags[i] >= 0;
            }
        }

        @Override
        public final IconSize getSize(int index) {
            return sizes[index];
        }

        @Override
        public final int sizesCount() {
            return sizes.length;
        }
    }
}
