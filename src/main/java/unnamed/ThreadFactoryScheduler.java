package unnamed;

import java.util.concurrent.ThreadFactory;

public final class ThreadFactoryScheduler extends Scheduler {
    public final ThreadFactory threadFactory;

    public ThreadFactoryScheduler(NamedThreadFactory threadFactory) {
        this.threadFactory = threadFactory;
    }

    @Override
    public final Scheduler.Worker createWorker() {
        return new ThreadFactoryWorker(this.threadFactory);
    }
}
