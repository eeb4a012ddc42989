package unnamed;

import javax.annotation.Nullable;
import okio.Buffer;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.BufferedSource;

/**
 * A record body with no content type. Its payload is the buffer passed in.
 */
public final class TimedRecord extends ResponseBody{
    public final BufferedSource payload;
    public final MediaType source;
    public final long timestampMillis;

    /**
     * The source field is always null here, so getContentType always returns null.
     */
    public TimedRecord(long timestampMillis, Buffer buffer) {
        this.source = null;
        this.timestampMillis = timestampMillis;
        this.payload = buffer;
    }

    @Override  // unnamed.RecordBody
    public long contentLength() {
        return this.timestampMillis;
    }

    @Override  // unnamed.RecordBody
    @Nullable
    public MediaType contentType() {
        return this.source;
    }

    @Override  // unnamed.RecordBody
    public BufferedSource source() {
        return this.payload;
    }
}
