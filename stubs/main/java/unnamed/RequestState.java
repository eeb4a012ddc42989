package unnamed;

/**
 * Stands in for RxJava's ProducerArbiter (R8-renamed) as InnerSubscriber uses it: the outstanding
 * request count and the current producer, changed by one emitting thread at a time; drain applies
 * what other threads recorded in the missed fields meanwhile.
 */
public final class RequestState {
    public boolean emitting;
    public long requested;
    public long missedProduced;
    public LongCallback producer;
    public LongCallback missedProducer;

    public void drain() {
        while (true) {
            long produced;
            LongCallback next;
            synchronized (this) {
                produced = missedProduced;
                next = missedProducer;
                if (produced == 0 && next == null) {
                    emitting = false;
                    return;
                }
                missedProduced = 0;
                missedProducer = null;
            }
            if (requested != Long.MAX_VALUE) {
                long left = requested - produced;
                if (left < 0) {
                    throw new IllegalStateException("more items arrived than were requested");
                }
                requested = left;
            }
            if (next != null) {
                producer = next;
                // Called even with 0; RxJava's arbiter asks a new producer only for a nonzero
                // count.
                next.onTick(requested);
            }
        }
    }
}
