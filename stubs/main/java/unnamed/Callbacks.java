package unnamed;

/**
 * Stands in for RxJava's Completable (R8-renamed) as GuardedConsumer uses it: its subscribe step
 * is a Handler that takes the subscriber.
 */
public final class Callbacks {
    public interface Handler {
        void accept(Object subscriber);
    }
}
