package unnamed;

/**
 * Stands in for the RxJava subscriber type (an R8-renamed class) that Observable2 subscribes: it
 * gets a value or an error and can be unsubscribed.
 */
public abstract class Observer2<T> implements Subscription {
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
