package unnamed;

/**
 * Stands in for RxJava's onSingleReturn hook type (an R8-renamed Func1): given the
 * subscriber, returns the subscription to hand back.
 */
public interface ResultHook {
    Object apply(Object subscriber);
}
