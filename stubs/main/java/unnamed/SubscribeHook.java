package unnamed;

/**
 * Stands in for RxJava's onObservableStart hook type (an R8-renamed Func2): given the observable
 * and its OnSubscribe, returns the OnSubscribe to run.
 */
public interface SubscribeHook {
    Object call(Object observable, Object onSubscribe);
}
