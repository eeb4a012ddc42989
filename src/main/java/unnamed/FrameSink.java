package unnamed;

import java.io.Closeable;
import java.io.Flushable;

/**
 * A closeable, flushable target that frames are written to from a Buffer.
 */
public interface FrameSink extends Closeable, Flushable {
    SinkState getFrameBuffer();

    /**
     * byteCount gives how many bytes of the buffer to write.
     */
    void writeFrame(Buffer buffer, long byteCount);

    @Override
    void close();

    @Override
    void flush();
}
