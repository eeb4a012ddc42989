package unnamed;

/**
 * Stands in for RxJava's SingleSubscriber (R8-renamed) as Single subscribes it: it gets a
 * value or an error and can be unsubscribed.
 */
public abstract class SingleSubscriber<T> implements Subscription {
    public volatile boolean unsubscribed;

    public abstract void onSuccess(T value);

    public abstract void onError(Throwable error);

    @Override
    public boolean isUnsubscribed() {
        return unsubscribed;
    }

    @Override
    public void unsubscribe() {
        unsubscribed = true;
    }
}
