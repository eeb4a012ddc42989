package unnamed;

/**
 * Stands in for the RxJava completable source (R8-renamed) that GuardedConsumer subscribes: it
 * hands each wrapped subscriber to its onSubscribe.
 */
public final class Dispatcher {
    public final Callbacks.Handler onSubscribe;

    public Dispatcher(Callbacks.Handler onSubscribe) {
        this.onSubscribe = onSubscribe;
    }

    public void dispatch(Object subscriber) {
        onSubscribe.accept(subscriber);
    }
}
