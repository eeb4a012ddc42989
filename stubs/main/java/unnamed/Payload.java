package unnamed;

/**
 * Stands in for RxJava's CompletableSubscriber (R8-renamed) as GuardedConsumer passes it on: told
 * when the source completes or fails.
 */
public interface Payload {
    void onCompleted();

    void onError(Throwable error);
}
