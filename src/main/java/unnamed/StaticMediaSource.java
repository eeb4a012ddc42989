/*
 * ResponseBody whose type text, length and source are fixed at construction. contentType parses
 * the type text again on each call.
 */
package unnamed;

import javax.annotation.Nullable;
import okhttp3.MediaType;
import okhttp3.ResponseBody;

public final class StaticMediaSource extends ResponseBody {
    @Nullable public final String typeString;
    public final long length;
    public final BufferSource source;

    public StaticMediaSource(@Nullable String typeString, long length, BufferSource source) {
        this.typeString = typeString;
        this.length = length;
        this.source = source;
    }

    @Override public final MediaType contentType() {
        MediaType type = null;
        // A null type string, or one that MediaType.parse rejects, gives a null content type
        // instead of an exception.
        if (typeString != null) {
            try {
                type = MediaType.parse(typeString);
            } catch (IllegalArgumentException ignore) {
            }
        }
        return type;
    }

    @Override public final long contentLength() {
        return length;
    }

    @Override public final BufferSource source() {
        return source;
    }
}
