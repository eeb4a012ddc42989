/*
 * Holds one shared MainThreadExecutor, created when the class first loads.
 */
package unnamed;

public final class Singletons {
    public static final MainThreadExecutor instance = new MainThreadExecutor();
}
