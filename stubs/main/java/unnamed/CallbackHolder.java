package unnamed;

/**
 * Stands in for the RxJava single-subscriber holder (R8-renamed) that ForwardingObserver forwards
 * to: the downstream observer and the step that runs once it has been told.
 */
public final class CallbackHolder {
    public SingleSubscriber<Object> downstream;
    public Finisher finisher;

    public interface Finisher {
        void finish();
    }
}
