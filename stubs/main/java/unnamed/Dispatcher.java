package unnamed;

import rx.functions.Action1;

/**
 * Stands in for the RxJava completable source (R8-renamed) that GuardedConsumer subscribes: it
 * hands each wrapped subscriber to its onSubscribe.
 */
public final class Dispatcher {
    public final Action1<Object> onSubscribe;

    public Dispatcher(Action1<Object> onSubscribe) {
        this.onSubscribe = onSubscribe;
    }

    public void dispatch(Object subscriber) {
        onSubscribe.call(subscriber);
    }
}
