package unnamed;

import java.io.IOException;

/**
 * Stands in for the OkHttp HTTP/2 connection as StreamResetTask uses it (its writer and close are
 * package-private in the served okhttp3.internal.http2.Http2Connection): resets a stream through
 * its frame writer, or closes the whole connection with the given error codes.
 */
public abstract class Http2Connection {
    public Writer writer;

    public abstract void close(int connectionCode, int streamCode) throws IOException;

    public interface Writer {
        void rstStream(int streamId, int errorCode) throws IOException;
    }
}
