package unnamed;

/**
 * Stands in for the RxJava safe subscriber wrapper (R8-renamed) that GuardedConsumer dispatches:
 * passes on at most one terminal event to the payload it wraps.
 */
public final class ResultEnvelope implements Payload {
    public final Payload payload;
    public boolean done;

    public ResultEnvelope(Payload payload) {
        this.payload = payload;
    }

    @Override
    public void onCompleted() {
        if (!done) {
            done = true;
            payload.onCompleted();
        }
    }

    @Override
    public void onError(Throwable error) {
        if (!done) {
            done = true;
            payload.onError(error);
        }
    }
}
