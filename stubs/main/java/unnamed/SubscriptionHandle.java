package unnamed;

/**
 * Stands in for RxJava's Observer and Subscription (R8-merged) as AbstractRequestSubscriber
 * implements them: a subscription that takes items, the error or the completion signal, and the
 * producer to request items from.
 */
public interface SubscriptionHandle extends Subscription {
    void onNext(Object item);

    void onError(Throwable error);

    void onComplete();

    void requestMore(LongCallback producer);
}
