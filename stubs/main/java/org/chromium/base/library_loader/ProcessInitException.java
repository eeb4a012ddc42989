// Stands in for Chromium's org.chromium.base.library_loader.ProcessInitException.
package org.chromium.base.library_loader;

/** Thrown when the native library cannot be loaded or initialized. */
public class ProcessInitException extends Exception {
    public ProcessInitException(String message, Throwable cause) {
        super(message, cause);
    }
}
