package unnamed;

/**
 * Stands in for RxJava's onCompletableReturn hook type (R8-renamed): told of each subscriber once
 * it has been subscribed.
 */
public interface ResultListener {
    void handle(Payload payload);
}
