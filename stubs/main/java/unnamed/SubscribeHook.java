package unnamed;

/**
 * Stands in for RxJava's onSingleStart hook type (an R8-renamed Func2): given the Single
 * and its OnSubscribe, returns the OnSubscribe to run.
 */
public interface SubscribeHook {
    Object call(Object single, Object onSubscribe);
}
