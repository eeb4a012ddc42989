package unnamed;

public final class PostRunnable implements Runnable {
    public final PostDispatcher dispatcher;
    public final PostQueue queue;

    public PostRunnable(PostDispatcher postDispatcher) {
        this.dispatcher = postDispatcher;
        this.queue = new PostQueue();
    }

    @Override
    public final void run() {
        // Each run consumes exactly one queued entry.
        PoolEntry poll = this.queue.poll();
        if (poll != null) {
            this.dispatcher.dispatch(poll);
        } else {
            // A run with an empty queue is an error, not a no-op.
            throw new IllegalStateException("No pending post available");
        }
    }
}
