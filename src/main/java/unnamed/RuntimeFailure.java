/*
 * Unchecked exception carrying a message, optionally with the LinkageError that caused it.
 */
package unnamed;

public final class RuntimeFailure extends RuntimeException {
    public RuntimeFailure(String string) {
        super(string);
    }

    public RuntimeFailure(String string, LinkageError throwable) {
        super(string, throwable);
    }
}
