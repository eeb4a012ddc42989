/*
 * Takes each emitted value as a Payload, wraps it in a ResultEnvelope for the dispatcher, then
 * hands it to ErrorHooks.resultHook when one is set. Any other failure goes through
 * ErrorReporter.throwIfFatal and the optional ErrorHooks.errorMapper. It is then reported to
 * ErrorHooks.onError and leaves as the cause of a NullPointerException.
 */
package unnamed;

import java.util.Objects;
import rx.functions.Action1;
import rx.functions.Func1;

public final class GuardedConsumer implements Action1<Object> {
    public final Dispatcher delegate;

    public GuardedConsumer(Dispatcher dispatcher) {
        this.delegate = dispatcher;
    }

    @Override
    public final void call(Object t) {
        Payload payload = (Payload) t;
        Dispatcher dispatcher = this.delegate;
        // getClass throws NullPointerException at once if delegate is null.
        dispatcher.getClass();
        Objects.requireNonNull(payload);
        try {
            dispatcher.dispatch(new ResultEnvelope(payload));
            Action1<Payload> resultListener = ErrorHooks.resultHook;
            if (resultListener != null) {
                resultListener.call(payload);
            }
        } catch (NullPointerException error) {
            throw error;
        } catch (Throwable error) {
            ErrorReporter.throwIfFatal(error);
            Func1<Throwable, Throwable> errorMapper = ErrorHooks.errorMapper;
            if (errorMapper != null) {
                error = errorMapper.call(error);
            }
            ErrorHooks.onError(error);
            // The real error is kept as the cause, because call cannot declare checked
            // exceptions.
            NullPointerException npe = new NullPointerException("Actually not, but can't pass out an exception otherwise...");
            npe.initCause(error);
            throw npe;
        }
    }
}
