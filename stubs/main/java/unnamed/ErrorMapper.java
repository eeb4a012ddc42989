package unnamed;

/**
 * Stands in for RxJava's onCompletableError hook type (R8-renamed Func1): maps an error to the
 * one that is reported.
 */
public interface ErrorMapper {
    Object apply(Throwable error);
}
