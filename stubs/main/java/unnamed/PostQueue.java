package unnamed;

/**
 * Stands in for EventBus's PendingPostQueue (package-private in the served library) as
 * QueueDispatcher uses it: queued posts linked through PoolEntry.next, taken from the head.
 */
public final class PostQueue {
    public PoolEntry head;
    public PoolEntry tail;

    public synchronized PoolEntry poll() {
        PoolEntry entry = head;
        if (head != null) {
            head = head.next;
            if (head == null) {
                tail = null;
            }
        }
        return entry;
    }

    /** Waits up to a second for an entry when the queue is empty. */
    public synchronized PoolEntry awaitNext() throws InterruptedException {
        if (head == null) {
            wait(1000);
        }
        return poll();
    }
}
