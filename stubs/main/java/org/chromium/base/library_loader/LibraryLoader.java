// Stands in for Chromium's org.chromium.base.library_loader.LibraryLoader.
package org.chromium.base.library_loader;

/** Loads the app's native libraries once per process. */
public class LibraryLoader {
    private static final String[] LIBRARIES = {"ffmpeg", "puffin"};
    private static final LibraryLoader sInstance = new LibraryLoader();

    private boolean mInitialized;

    public static LibraryLoader getInstance() {
        return sInstance;
    }

    /** Loads the libraries unless already done; a library that fails to load throws. */
    public synchronized void ensureInitialized() throws ProcessInitException {
        if (mInitialized) return;
        for (String library : LIBRARIES) {
            try {
                System.loadLibrary(library);
            } catch (UnsatisfiedLinkError e) {
                throw new ProcessInitException("Failed to load native library " + library, e);
            }
        }
        mInitialized = true;
    }
}
