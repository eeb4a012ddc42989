package unnamed;

import rx.functions.Action1;

/**
 * Stands in for RxJava's Completable (R8-renamed) as GuardedConsumer uses it: its subscribe step
 * is an Action1 (Completable.OnSubscribe) that takes the subscriber; SubscribeTask hands one to it.
 */
public final class Callbacks {
    public final Action1<Object> source;

    public Callbacks(Action1<Object> source) {
        this.source = source;
    }

    /** Hands the subscriber to the subscribe step (RxJava's unsafeSubscribe). */
    public void onSubscribe(Object subscriber) {
        source.call(subscriber);
    }
}
