package unnamed;

/**
 * Readiness and completion are reported separately.
 */
public interface StateFlags {
	boolean isReady();

	boolean isDone();
}
