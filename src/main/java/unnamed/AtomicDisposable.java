/*
 * Holds one Subscription that can be released only once; EmptySubscription.INSTANCE marks the
 * disposed state, which isUnsubscribed checks for.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public final class AtomicDisposable extends AtomicReference<Subscription> implements Subscription {
    @Override
    public final void unsubscribe() {
        if (get() != EmptySubscription.INSTANCE) {
            // getAndSet swaps in the marker atomically, so when threads race only one receives the
            // old resource and unsubscribes it.
            Subscription resource = (Subscription) getAndSet(EmptySubscription.INSTANCE);
            if (resource != null && resource != EmptySubscription.INSTANCE) {
                resource.unsubscribe();
            }
        }
    }

    @Override
    public final boolean isUnsubscribed() {
        return get() == EmptySubscription.INSTANCE;
    }
}
