/*
 * A Runnable that drains its own PostQueue, handing each entry to the dispatcher. It clears
 * running when it finds the queue empty or the thread is interrupted.
 */
package unnamed;

import java.util.logging.Level;

public final class QueueDispatcher implements java.lang.Runnable {
    public volatile boolean running;
    public final PostDispatcher dispatcher;
    public final PostQueue queue;

    public QueueDispatcher(PostDispatcher dispatcher) {
        this.dispatcher = dispatcher;
        this.queue = new PostQueue();
    }

    @Override
    public void run() {
        try {
            while (true) {
                PoolEntry entry = this.queue.awaitNext();
                // A null from awaitNext is checked again with poll under this object's lock, so
                // finding the queue empty and clearing running happen as one locked step.
                if (entry == null) {
                    synchronized (this) {
                        entry = this.queue.poll();
                        if (entry == null) {
                            this.running = false;
                            return;
                        }
                    }
                }

                this.dispatcher.dispatch(entry);
            }
        } catch (InterruptedException e) {
            this.dispatcher.logger.log(Level.WARNING, Thread.currentThread().getName() + " was interruppted", e);
        } finally {
            // Also runs after an interruption or any exception thrown by dispatch.
            this.running = false;
        }

    }
}
