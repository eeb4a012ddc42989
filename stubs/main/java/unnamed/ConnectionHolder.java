package unnamed;

/**
 * Stands in for the Play services client (an obfuscated class no served package has) whose
 * connection callback ConnectionFailureTask reads.
 */
public class ConnectionHolder {
    public ConnectionObserver callback;
}
