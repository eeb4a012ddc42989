/*
 * Scheduler in which each createWorker call returns a new NewThreadWorker built from the stored
 * thread factory.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;
import rx.Scheduler;
import rx.internal.schedulers.NewThreadWorker;

public final class ThreadFactoryScheduler extends Scheduler {
    public final ThreadFactory threadFactory;

    public ThreadFactoryScheduler(NamedThreadFactory threadFactory) {
        this.threadFactory = threadFactory;
    }

    @Override
    public final Scheduler.Worker createWorker() {
        return new NewThreadWorker(this.threadFactory);
    }
}
