package unnamed;

import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.plugins.RxJavaHooks;

/**
 * Stands in for RxJavaHooks as Single and GuardedConsumer use it (R8-renamed): the hooks
 * applied when a source is created, subscribed, returns its subscription or fails; null means no
 * hook. The Completable ones GuardedConsumer reads: resultHook is told of each subscriber once it
 * has been subscribed, errorMapper maps an error to the one that is reported. onError reports an
 * error no subscriber can take, as RxJavaHooks.onError does.
 */
public final class ErrorHooks {
    public static volatile SingleCreateHook onSingleCreate;
    public static volatile Func2<Single, Single.OnSubscribe, Single.OnSubscribe> onSingleStart;
    public static volatile Func1<Subscription, Subscription> onSingleReturn;
    public static volatile ErrorReporter onSingleError;
    public static volatile Action1<Payload> resultHook;
    public static volatile Func1<Throwable, Throwable> errorMapper;

    public static void onError(Throwable error) {
        RxJavaHooks.onError(error);
    }
}
