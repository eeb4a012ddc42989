package unnamed;

import javax.annotation.Nullable;
import okio.Buffer;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.BufferedSource;

/**
 * A response body with no content type. Its payload is the buffer passed in.
 */
public final class BufferResponseBody extends ResponseBody{
    public final BufferedSource payload;
    public final MediaType contentType;
    public final long contentLength;

    /**
     * The contentType field is always null here, so contentType() always returns null.
     */
    public BufferResponseBody(long contentLength, Buffer buffer) {
        this.contentType = null;
        this.contentLength = contentLength;
        // The buffer itself is the source, so reading the body consumes the buffer, and the body
        // can be read only once.
        this.payload = buffer;
    }

    @Override  // okhttp3.ResponseBody
    public long contentLength() {
        // Returned as given, not measured from the buffer; ResponseBody takes -1 to mean unknown.
        return this.contentLength;
    }

    @Override  // okhttp3.ResponseBody
    @Nullable
    public MediaType contentType() {
        return this.contentType;
    }

    @Override  // okhttp3.ResponseBody
    public BufferedSource source() {
        return this.payload;
    }
}
