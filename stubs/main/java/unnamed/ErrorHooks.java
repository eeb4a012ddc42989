package unnamed;

import rx.functions.Func1;
import rx.functions.Func2;
import rx.plugins.RxJavaHooks;

/**
 * Stands in for RxJavaHooks as Single and GuardedConsumer use it (R8-renamed): the hooks
 * applied when a source is created, subscribed, returns its subscription or fails; null means no
 * hook. onError reports an error no subscriber can take, as RxJavaHooks.onError does.
 */
public final class ErrorHooks {
    public static volatile ResultUnwrapper onSingleCreate;
    public static volatile Func2<Single, Single.OnSubscribe, Single.OnSubscribe> onSingleStart;
    public static volatile Func1<Subscription, Subscription> onSingleReturn;
    public static volatile ErrorReporter onSingleError;
    public static volatile ResultListener resultHook;
    public static volatile ErrorMapper errorMapper;

    public static void onError(Throwable error) {
        RxJavaHooks.onError(error);
    }
}
