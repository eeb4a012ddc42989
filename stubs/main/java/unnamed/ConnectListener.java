package unnamed;

/**
 * Stands in for the Play services connection callback (an obfuscated class no served package
 * has) that ConnectionFailureTask asks to connect.
 */
public interface ConnectListener {
    void onConnectRequested();
}
