package unnamed;

import java.io.IOException;

/**
 * IOException that carries the numeric stream error code alongside a readable message.
 */
public final class StreamResetException extends IOException {
    public final int errorCode;

    public StreamResetException(int errorCode) {
        // The message uses the code's name from SqlStrings.nameOf, while the raw code stays in
        // errorCode.
        super(StringBuilders.newBuilder("stream was reset: ").append(SqlStrings.nameOf(errorCode)).toString());
        this.errorCode = errorCode;
    }
}
