package unnamed;

/**
 * Stands in for RxJava's Completable (R8-renamed) as GuardedConsumer uses it: its subscribe step
 * is a Handler that takes the subscriber; SubscribeTask's onSubscribe hands one to it.
 */
public final class Callbacks {
    public final Handler source;

    public Callbacks(Handler source) {
        this.source = source;
    }

    /** Hands the subscriber to the subscribe step (RxJava's unsafeSubscribe). */
    public void onSubscribe(Object subscriber) {
        source.accept(subscriber);
    }

    public interface Handler {
        void accept(Object subscriber);
    }
}
