/*
 * Turns written characters into Android debug log lines under a fixed tag, buffering them until a
 * newline and then logging the finished line.
 */
package unnamed;

import android.util.Log;

import java.io.Writer;

public final class LogWriter extends Writer
{
    public final String tag;
    public StringBuilder buffer;

    public LogWriter() {
        this.buffer = new StringBuilder(128);
        this.tag = "FragmentManager";
    }

    public final void flushBuffer() {
        if (this.buffer.length() > 0) {
            Log.d(this.tag, this.buffer.toString());
            this.buffer.delete(0, this.buffer.length());
        }
    }

    @Override
    public final void write(final char[] chars, final int offset, final int count) {
        for (int i = 0; i < count; ++i) {
            final char c = chars[offset + i];
            if (c == '\n') {
                // The newline itself is never logged, and a blank line logs nothing because
                // flushBuffer skips an empty buffer.
                this.flushBuffer();
            }
            else {
                this.buffer.append(c);
            }
        }
    }

    @Override
    public final void close() {
        // Close and flush both log any partial line that has no terminating newline.
        this.flushBuffer();
    }

    @Override
    public final void flush() {
        this.flushBuffer();
    }
}
