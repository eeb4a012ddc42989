/*
 * Minimal single-value source: subscribing runs the stored OnSubscribe action against the
 * subscriber. Static hooks in ErrorHooks may replace the action at construction and at subscribe
 * time, replace the returned Subscription, and transform errors. A failure during subscribe is
 * reported and passed to the subscriber's onError. If that also fails, a RuntimeException
 * describing both is thrown.
 */
package unnamed;

import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;

public class Single<T> {
    public final OnSubscribe<T> onSubscribe;

    public Single(OnSubscribe<T> f) {
        // The creation hook runs once per Single, and its result is the action every later
        // subscribe starts from.
        SingleCreateHook createHook = ErrorHooks.onSingleCreate;
        if (createHook != null) {
            f = createHook.call(f);
        }

        this.onSubscribe = f;
    }

    public final Subscription subscribe(SingleSubscriber<? super T> observer) {
        try {
            OnSubscribe<T> onsubscribe = this.onSubscribe;
            Func2<Single, OnSubscribe, OnSubscribe> startHook = ErrorHooks.onSingleStart;
            if (startHook != null) {

                // The start hook can swap the action for this one subscription without changing
                // the stored one.
                onsubscribe = (OnSubscribe<T>)startHook.call(this, onsubscribe);
            }

            onsubscribe.call(observer);

            Func1<Subscription, Subscription> returnHook = ErrorHooks.onSingleReturn;
            if (returnHook != null) {
                return returnHook.call(observer);
            }

            // Without a return hook, the subscriber itself is returned as the Subscription.
            return observer;
        } catch (Throwable e) {
            ErrorReporter.report(e);

            try {
                ErrorReporter errorReporter = ErrorHooks.onSingleError;
                // The error hook, if set, may transform the throwable before onError receives it.
                observer.onError(errorReporter != null ? (Throwable)errorReporter.process(e) : e);

            } catch (Throwable e2) {
                ErrorReporter.report(e2);
                StringBuilder message = new StringBuilder("Error occurred attempting to subscribe [");
                message.append(e.getMessage());
                RuntimeException exception;
                message.append("] and then again while trying to pass to onError.");
                exception = new RuntimeException(message.toString(), e2);
                ErrorReporter errorReporter = ErrorHooks.onSingleError;
                if (errorReporter != null) {
                    errorReporter.process(exception);
                }

                // The caller sees both failures: the first one's message is in the text and the
                // second one is the cause.
                throw exception;
            }

            // Reached only after onError succeeded. The caller then gets an EmptySubscription
            // instead of the subscriber.
            return new EmptySubscription();
        }
    }


    public interface OnSubscribe<T> extends Action1<SingleSubscriber<? super T>> {
    }
}
