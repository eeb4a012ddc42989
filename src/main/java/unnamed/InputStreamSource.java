/*
 * Adapts a blocking InputStream to a Source: each read checks the timeout, asks the sink for a
 * writable tail segment, reads straight into that segment's array, then advances the segment limit
 * and the sink size by the count read. At most one segment's free space is filled per call, so a
 * read may return fewer bytes than asked, and end of stream comes back as -1.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import okio.Timeout;

public final class InputStreamSource implements Source {
    public final Timeout timeout;
    public final InputStream input;

    public InputStreamSource(InputStream input, Timeout timeout) {
        this.timeout = timeout;
        this.input = input;
    }

    @Override
    public final long read(Buffer sink, long byteCount) {
        try {
            if (byteCount < 0) {
                throw new IllegalArgumentException("byteCount < 0: " + byteCount);
            }
            else if (byteCount == 0) {
                return 0;
            }
            else {
                try {
                    this.timeout.throwIfReached();
                    Segment tail = sink.writableSegment(1);
                    // For example, with a tail limit of 8000 in an 8192-byte segment, a request
                    // for 1000 bytes copies at most 192.
                    int maxToCopy = ((int) Math.min(byteCount, 8192 - tail.limit));
                    int bytesRead = this.input.read(tail.data, tail.limit, maxToCopy);
                    if (bytesRead == -1) {
                        return -1;
                    }
                    tail.limit += bytesRead;
                    sink.size += ((long) bytesRead);
                    return ((long) bytesRead);
                }
                catch (AssertionError e) {
                    // Only an AssertionError that has a cause and whose message contains
                    // "getsockname failed" becomes an IOException; any other one is rethrown
                    // unchanged.
                    boolean isSocketNameError = e.getCause() != null && e.getMessage() != null
                            && e.getMessage().contains("getsockname failed");

                    if (isSocketNameError) {
                        throw new IOException(e);
                    }

                    throw e;
                }
            }
        }
        catch (Throwable thrown) {
            // sneakyThrow rethrows anything, including the checked IOException, although read
            // declares no checked exceptions.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final Timeout timeout() {
        return this.timeout;
    }

    @Override
    public final void close() throws IOException {
        this.input.close();
    }

    @Override
    public final String toString() {
        return new StringBuilder("source(").append(this.input).append(")").toString();
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
