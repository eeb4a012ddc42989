/*
 * Unchecked wrapper for an IOException; cause and originalCause both start as the wrapped
 * exception, and both are public and non-final.
 */
package unnamed;

import java.io.IOException;

public final class WrappedIOException extends RuntimeException {
    public IOException cause;
    public IOException originalCause;

    public WrappedIOException(IOException ioe) {
        super(ioe);
        this.cause = ioe;
        this.originalCause = ioe;
    }
}
