package unnamed;

import com.fenvoro.lemonade.BrowserClient;

/**
 * Runs on the client's handler: hands the engine's proxy authentication request to the client
 * listeners, which ask the user.
 */
public final class ProxyAuthRunnable implements Runnable {
    public final BrowserClient client;
    public final int requestId;
    public final String host;
    public final int port;
    public final String realm;

    /**
     * host, port and realm are passed on unchanged.
     */
    public ProxyAuthRunnable(BrowserClient client, int requestId, String host, int port, String realm) {
        this.client = client;
        this.requestId = requestId;
        this.host = host;
        this.port = port;
        this.realm = realm;
    }

    @Override
    public final void run() {
        // Every registered listener gets the call, through onNetworkError, with the same request
        // id.
        for (BrowserClient.ClientListener listener : client.clientListeners) {
            listener.onNetworkError(requestId, host, port, realm);
        }
    }
}
