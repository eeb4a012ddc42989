/*
 * Base for subscribers that track demand: unsubscribe state lives in a shared SubscriptionQueue,
 * and requestMore passes the stored demand to a Producer.
 */
package unnamed;

import rx.Producer;

public abstract class AbstractRequestSubscriber<T> implements SubscriptionHandle {
	public final AbstractRequestSubscriber<?> parent = null;
	/**
	 * Starts at Long.MIN_VALUE, meaning no demand has been set; in that case requestMore asks the
	 * producer for Long.MAX_VALUE, an unbounded request.
	 */
	public long requested;
	public final SubscriptionQueue queue;

	@Override
	public final boolean isUnsubscribed() {
		return this.queue.unsubscribed;
	}

	@Override
	public final void unsubscribe() {
		this.queue.unsubscribe();
	}

	public abstract void onStart();

	public abstract void onNext(Object item);

	public abstract void onError(Throwable error);

	public void requestMore (Producer producer) {
		long toRequest = 0;
		AbstractRequestSubscriber<?> child = null;
		boolean requestParent = false;
		// Both fields are read together under the lock, so the branch below works from one
		// consistent snapshot.
		synchronized(this) {
			toRequest = this.requested;
			child = this.parent;
			requestParent = child != null && toRequest == Long.MIN_VALUE;
		}

		if (requestParent) {
			child.requestMore(producer);
		} else if (toRequest == Long.MIN_VALUE) {
			// 未设置请求数量时请求不限数量
			producer.request(Long.MAX_VALUE);
		} else {
			producer.request(toRequest);
		}
	}

	public AbstractRequestSubscriber() {
		this.requested = Long.MIN_VALUE;
		this.queue = new SubscriptionQueue();
	}
}
