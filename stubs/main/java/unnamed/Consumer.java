package unnamed;

/**
 * Stands in for the RxJava action type (an R8-renamed Action1) that Single.OnSubscribe
 * extends: takes one value.
 */
public interface Consumer<T> {
    void accept(T value);
}
