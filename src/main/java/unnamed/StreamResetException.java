package unnamed;

import java.io.IOException;
import okhttp3.internal.http2.ErrorCode;

/**
 * IOException that carries the numeric stream error code alongside a readable message.
 */
public final class StreamResetException extends IOException {
    public final int errorCode;

    public StreamResetException(int errorCode) {
        // The message uses the code's name from ErrorCode.fromHttp2, while the raw code stays in
        // errorCode.
        super("stream was reset: " + ErrorCode.fromHttp2(errorCode));
        this.errorCode = errorCode;
    }
}
