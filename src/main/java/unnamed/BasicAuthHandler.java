/*
 * An OkHttp authenticator that answers a proxy's challenge by resending the challenged request
 * with a Basic Proxy-Authorization header built from the stored credentials.
 */
package unnamed;

import okhttp3.Authenticator;
import okhttp3.Credentials;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

/**
 * Answers a Basic proxy challenge with the stored user name and password.
 */
public final class BasicAuthHandler implements Authenticator {
    private final String username;
    private final String password;

    public BasicAuthHandler(String username, String password) {
        this.username = username;
        this.password = password;
    }

    @Override
    public Request authenticate(Route route, Response response) {
        // header() replaces any earlier Proxy-Authorization value. A request is returned on every
        // challenge, never null.
        return response.request().newBuilder()
                .header("Proxy-Authorization", Credentials.basic(username, password))
                .build();
    }
}
