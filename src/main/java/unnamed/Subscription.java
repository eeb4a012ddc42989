package unnamed;

/**
 * Returned by Single.subscribe, which falls back to an EmptySubscription when subscribing
 * fails.
 */
public interface Subscription {
	boolean isUnsubscribed();

	void unsubscribe();
}
