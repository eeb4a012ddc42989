package unnamed;

import rx.plugins.RxJavaHooks;

/**
 * Stands in for RxJavaHooks as Observable2 and GuardedConsumer use it (R8-renamed): the hooks
 * applied when a source is created, subscribed, returns its subscription or fails; null means no
 * hook. onError reports an error no subscriber can take, as RxJavaHooks.onError does.
 */
public final class ErrorHooks {
    public static volatile ResultUnwrapper onObservableCreate;
    public static volatile SubscribeHook onObservableStart;
    public static volatile ResultHook onObservableReturn;
    public static volatile ErrorReporter onObservableError;
    public static volatile ResultListener resultHook;
    public static volatile ErrorMapper errorMapper;

    public static void onError(Throwable error) {
        RxJavaHooks.onError(error);
    }
}
