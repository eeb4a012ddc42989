/*
 * Subscriber for one attempt of a retrying stream, created by SubscribeTask. It passes items and
 * completion to the parent's downstream. On error it either schedules the task again on the
 * parent's worker or passes the error on, depending on retryPredicate and on whether the worker is
 * still subscribed. Items and new producers update the shared RequestState only while holding its
 * emitting flag, so one thread at a time changes requested and drains; a second caller records its
 * work in missedProduced or missedProducer and returns.
 */
package unnamed;

import rx.functions.Action0;

public final class InnerSubscriber extends AbstractRequestSubscriber<Object> {
    public final SubscribeTask subscribeTask;

    // The task that is scheduled again when the error may be retried.
    public final Action0 task;
    /**
     * Set by the first terminal signal; after that, later onNext, onError and onComplete calls on
     * this subscriber are ignored.
     */
    public boolean done;

    @Override
    public final void onComplete() {
        if (!this.done) {
            this.done = true;
            this.subscribeTask.parent.downstream.onComplete();
        }
    }

    @Override
    public final void onError(Throwable e) {
        if (!this.done) {
            this.done = true;
            OperatorParent parent = this.subscribeTask.parent;
            // The predicate receives the wip count, which SubscribeTask raises at the start of
            // each attempt, and the error; after the second attempt fails it sees 2.
            if ((Boolean) parent.retryPredicate.call(parent.wip.get(), e) && !this.subscribeTask.parent.worker.isUnsubscribed()) {
                // The task is the SubscribeTask that built this subscriber, so running it again
                // starts a fresh attempt with a new InnerSubscriber.
                this.subscribeTask.parent.worker.schedule(this.task);
            } else {
                this.subscribeTask.parent.downstream.onError(e);
            }
        }
    }

    @Override
    public final void onNext(Object value) {
        if (!this.done) {
            // The item reaches downstream before the demand accounting, and outside the lock on
            // requests.
            this.subscribeTask.parent.downstream.onNext(value);
            RequestState requests = this.subscribeTask.parent.requests;
            synchronized (requests) {
                if (requests.emitting) {
                    requests.missedProduced += 1L;
                    return;
                }
                requests.emitting = true;
            }
            try {
                long requested = requests.requested;
                // Long.MAX_VALUE means unbounded demand and is never decremented; any other value
                // drops by one per item, for example 3 becomes 2.
                if (requested != Long.MAX_VALUE) {
                    long remaining = requested - 1;
                    if (remaining < 0) {
                        throw new IllegalStateException("more items arrived than were requested");
                    }
                    requests.requested = remaining;
                }
                requests.drain();
            } catch (Throwable e) {
                synchronized (requests) {
                    requests.emitting = false;
                }
                throw e;
            }
        }
    }

    @Override
    public final void requestMore(LongCallback producer) {
        RequestState requests = this.subscribeTask.parent.requests;
        synchronized (requests) {
            if (requests.emitting) {
                // Only the latest producer that arrives during an emission is kept; an earlier
                // missed producer is overwritten.
                requests.missedProducer = producer;
                return;
            }
            requests.emitting = true;
        }
        try {
            requests.producer = producer;
            // A newly set producer is told at once how much demand is outstanding.
            producer.onTick(requests.requested);
            requests.drain();
        } catch (Throwable e) {
            synchronized (requests) {
                requests.emitting = false;
            }
            throw e;
        }
    }

    // Nothing to prepare before the first item: requests arrive through requestMore.
    @Override
    public final void onStart() {
    }

    public InnerSubscriber(SubscribeTask parent, Action0 task) {
        this.subscribeTask = parent;
        this.task = task;
    }
}
