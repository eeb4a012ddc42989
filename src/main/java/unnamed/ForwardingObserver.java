/*
 * Passes a single result or error on to the holder's downstream callback and then calls the
 * holder's finisher; the finally blocks make finish run even when the downstream callback throws.
 */
package unnamed;

public final class ForwardingObserver extends SingleSubscriber<Object> {
    public final CallbackHolder callbacks;

    public ForwardingObserver(CallbackHolder callbackHolder) {
        super();
        this.callbacks = callbackHolder;
    }

    @Override
    public final void onError(Throwable th) {
        try {
            this.callbacks.downstream.onError(th);
        } finally {
            this.callbacks.finisher.finish();
        }
    }

    @Override
    public final void onSuccess(Object obj) {
        try {
            this.callbacks.downstream.onSuccess(obj);
        } finally {
            this.callbacks.finisher.finish();
        }
    }
}
