package unnamed;

/**
 * Returned by Observable2.subscribe, which falls back to an EmptySubscription when subscribing
 * fails.
 */
public interface Subscription {
	boolean isUnsubscribed();

	void unsubscribe();
}
