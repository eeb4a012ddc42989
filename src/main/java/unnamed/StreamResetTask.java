/*
 * Named task that writes an RST_STREAM frame for one stream through an HTTP/2 connection's writer.
 * If the write fails, it closes the whole connection.
 */
package unnamed;

import java.io.IOException;
import okhttp3.internal.NamedRunnable;

public final class StreamResetTask extends NamedRunnable {
    public final Http2Connection owner;
    public final int streamId;
    public final int errorCode;

    public StreamResetTask(Http2Connection connection, Object[] args, int streamId, int errorCode) {
        // The name pattern takes two args: a string, then an integer for %d.
        super("OkHttp %s stream %d", args);

        owner = connection;
        this.streamId = streamId;
        this.errorCode = errorCode;
    }

    @Override
    public final void execute() {
        try {
            owner.writer.rstStream(streamId, errorCode);
        } catch (IOException e) {
            try {
                owner.close(2, 2);
            } catch (IOException ignored) {
                // The connection is being torn down anyway
            }
        }
    }
}
