package unnamed;

/**
 * Stands in for the RxJava hook function type (an R8-renamed Func1) that ResultUnwrapper
 * implements: maps one value to another.
 */
public interface FunctionMapper<T, R> {
    R apply(T value);
}
