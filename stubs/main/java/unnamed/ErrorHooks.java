package unnamed;

import rx.plugins.RxJavaHooks;

/**
 * Stands in for RxJavaHooks as Single and GuardedConsumer use it (R8-renamed): the hooks
 * applied when a source is created, subscribed, returns its subscription or fails; null means no
 * hook. onError reports an error no subscriber can take, as RxJavaHooks.onError does.
 */
public final class ErrorHooks {
    public static volatile ResultUnwrapper onSingleCreate;
    public static volatile SubscribeHook onSingleStart;
    public static volatile ResultHook onSingleReturn;
    public static volatile ErrorReporter onSingleError;
    public static volatile ResultListener resultHook;
    public static volatile ErrorMapper errorMapper;

    public static void onError(Throwable error) {
        RxJavaHooks.onError(error);
    }
}
