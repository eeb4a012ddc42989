package unnamed;

/**
 * Consumer that rethrows any Throwable it receives, wrapped in RuntimeWrapperException.
 */
public enum ThrowingConsumer  implements Consumer {
    INSTANCE;

    @Override
    public final void accept(Object t) {
        throw new RuntimeWrapperException((Throwable) t);
    }
}
