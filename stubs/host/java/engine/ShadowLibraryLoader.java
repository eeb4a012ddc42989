// Stand-in for loading the native engine: the engine is these shadows, so there is nothing to load.
package engine;

import org.chromium.base.library_loader.LibraryLoader;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = LibraryLoader.class, isInAndroidSdk = false)
public class ShadowLibraryLoader {
    /**
     * Loads no native library, unlike Chromium's LibraryLoader, whose ensureInitialized loads and
     * initializes it.
     */
    @Implementation
    protected void ensureInitialized() {
    }
}
