package unnamed;

/**
 * Runs a command's steps; each step is a RunnableTask that calls back into its command.
 */
public final class CommandRunner {
    /**
     * Declares no methods, so it only marks a type.
     */
    public interface Callback {
    }
}
