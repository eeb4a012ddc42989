package unnamed;

/**
 * Stands in for RxJava's SubscriptionList (R8-renamed) as AbstractRequestSubscriber uses it: the
 * subscriber's unsubscribed flag, set once by unsubscribe.
 */
public final class SubscriptionQueue {
    public volatile boolean unsubscribed;

    public void unsubscribe() {
        unsubscribed = true;
    }
}
