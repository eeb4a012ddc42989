/*
 * Forwards every Timeout call to a delegate, so the timeout in effect can be swapped by assigning
 * delegate without replacing this object. Each override returns the delegate's result; for okio's
 * setters that is the delegate itself, not this wrapper.
 */
package unnamed;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import okio.Timeout;

public final class ForwardingTimeout extends Timeout {

    public Timeout delegate;

    public ForwardingTimeout(Timeout timeout) {

        // Refused at construction so that every forwarding call has a target.
        if (timeout == null)
            throw new IllegalArgumentException("delegate == null");

        delegate = timeout;
    }

    @Override
    public final Timeout clearTimeout() {
        return delegate.clearTimeout();
    }

    @Override
    public final Timeout clearDeadline() {
        return delegate.clearDeadline();
    }

    @Override
    public final long timeoutNanos() {
        return delegate.timeoutNanos();
    }

    @Override
    public final Timeout timeout(long duration, TimeUnit unit) {
        return delegate.timeout(duration, unit);
    }

    @Override
    public final boolean hasDeadline() {
        return delegate.hasDeadline();
    }

    @Override
    public final void throwIfReached()
            throws IOException {
        delegate.throwIfReached();
    }

    @Override
    public final Timeout deadlineNanoTime(
            long duration) {
        return delegate.deadlineNanoTime(duration);
    }
}
