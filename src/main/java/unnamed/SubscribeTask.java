/*
 * Runs one subscription attempt. Each call counts the attempt in parent.wip and builds a new
 * InnerSubscriber. It installs that subscriber in parent.pending, unsubscribing the previous
 * attempt's subscriber, and then hands it to the dispatcher. The InnerSubscriber receives this
 * task as its retry task, so a retry runs call again.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;
import rx.functions.Action0;

public final class SubscribeTask implements Action0 {
    public final OperatorParent parent;

    public final Callbacks dispatcher;

    public SubscribeTask(OperatorParent parent, Callbacks dispatcher) {
        this.parent = parent;
        this.dispatcher = dispatcher;
    }

    @Override
    public final void call() {
        this.parent.wip.incrementAndGet();
        InnerSubscriber itemSub = new InnerSubscriber(this, this);
        AtomicReference<Subscription> ref = this.parent.pending.reference;
        while (true) {
            Subscription current = ref.get();
            // EmptySubscription.INSTANCE means the parent has been disposed; the new subscriber is
            // unsubscribed instead of installed, but it still goes to the dispatcher.
            if (current != EmptySubscription.INSTANCE) {
                // The loop repeats if another thread changed the reference between get and
                // compareAndSet.
                if (ref.compareAndSet(current, itemSub)) {
                    if (current != null) {
                        current.unsubscribe();
                    }
                    break;
                }
            } else {
                itemSub.unsubscribe();
                break;
            }
        }
        this.dispatcher.onSubscribe(itemSub);
    }
}
