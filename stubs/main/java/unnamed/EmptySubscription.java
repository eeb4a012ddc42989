package unnamed;

/**
 * Stands in for RxJava's Unsubscribed marker as the copied Rx classes use it: a subscription that
 * is already unsubscribed.
 */
public final class EmptySubscription implements Subscription {
    public static final EmptySubscription INSTANCE = new EmptySubscription();

    @Override
    public boolean isUnsubscribed() {
        return true;
    }

    @Override
    public void unsubscribe() {
    }
}
