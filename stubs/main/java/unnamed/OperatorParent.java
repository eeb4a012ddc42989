package unnamed;

import java.util.concurrent.atomic.AtomicInteger;
import rx.Scheduler;
import rx.functions.Func2;

/**
 * Stands in for RxJava's OperatorRetryWithPredicate.SourceSubscriber (R8-renamed) as SubscribeTask
 * and InnerSubscriber use it: the state that all attempts of one retrying subscription share.
 */
public final class OperatorParent {
    // Attempts so far; SubscribeTask counts them.
    public final AtomicInteger wip = new AtomicInteger();
    public final Pending pending = new Pending();
    public final RequestState requests = new RequestState();
    public final SubscriptionHandle downstream;
    public final Func2<Integer, Throwable, Boolean> retryPredicate;
    public final Scheduler.Worker worker;

    public OperatorParent(SubscriptionHandle downstream,
            Func2<Integer, Throwable, Boolean> retryPredicate, Scheduler.Worker worker) {
        this.downstream = downstream;
        this.retryPredicate = retryPredicate;
        this.worker = worker;
    }

    /** RxJava's SerialSubscription: holds the current attempt's subscriber. */
    public static final class Pending {
        public final AtomicDisposable reference = new AtomicDisposable();
    }
}
