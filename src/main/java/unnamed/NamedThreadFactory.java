/*
 * Thread factory that names each thread as the prefix followed by a counter held in the AtomicLong
 * superclass, and marks every thread as a daemon. NO_THREADS throws AssertionError on any request
 * for a thread.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

public final class NamedThreadFactory extends AtomicLong implements ThreadFactory {
    public static final ThreadFactory NO_THREADS = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            throw new AssertionError("No threads allowed.");
        }
    };
    public final String namePrefix;

    public NamedThreadFactory(String prefix) {
        this.namePrefix = prefix;
    }

    @Override
    public Thread newThread(Runnable r) {
        // incrementAndGet makes the first thread "prefix1" and keeps names unique per factory,
        // even when threads are created from several threads at once.
        Thread thread = new Thread(r, this.namePrefix + incrementAndGet());
        thread.setDaemon(true);
        return thread;
    }
}
