package unnamed;

import rx.exceptions.Exceptions;

/**
 * Stands in for the RxJava error helpers (R8-merged under this name): report and throwIfFatal
 * rethrow fatal errors as Exceptions.throwIfFatal does; an instance is an onObservableError hook,
 * which by default hands the error on unchanged.
 */
public class ErrorReporter {
    public static void report(Throwable error) {
        Exceptions.throwIfFatal(error);
    }

    public static void throwIfFatal(Throwable error) {
        Exceptions.throwIfFatal(error);
    }

    public Object process(Throwable error) {
        return error;
    }
}
