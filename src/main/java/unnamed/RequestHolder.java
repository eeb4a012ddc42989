package unnamed;

/**
 * Gives access to the PendingRequest it holds.
 */
public interface RequestHolder {
    PendingRequest getRequest();
}
