/*
 * Declares a closeable, flushable sink that writes a byte count from an okio Buffer and exposes a
 * Timeout.
 */
package unnamed;

import java.io.Closeable;
import java.io.Flushable;
import okio.Buffer;
import okio.Timeout;

public interface FrameSink extends Closeable, Flushable {
    Timeout getFrameBuffer();

    void writeFrame(Buffer buffer, long byteCount);

    @Override
    void close();

    @Override
    void flush();
}
