package unnamed;

import javax.annotation.Nullable;

/**
 * A record body with no content type. Its payload is the buffer passed in.
 */
public final class TimedRecord extends RecordBody{
    public final PayloadSource payload;
    public final ContentType source;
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
    public long getLength() {
        return this.timestampMillis;
    }

    @Override  // unnamed.RecordBody
    @Nullable
    public ContentType getContentType() {
        return this.source;
    }

    @Override  // unnamed.RecordBody
    public PayloadSource getPayload() {
        return this.payload;
    }
}
