package unnamed;

import java.io.Closeable;
import java.io.IOException;

import okio.Timeout;

/**
 * Stands in for okio's Source (R8-renamed) as InputStreamSource implements it: read appends up to
 * byteCount bytes to the sink and returns how many, or -1 at the end.
 */
public interface Source extends Closeable {
    long read(Buffer sink, long byteCount) throws IOException;

    Timeout timeout();

    @Override
    void close() throws IOException;
}
