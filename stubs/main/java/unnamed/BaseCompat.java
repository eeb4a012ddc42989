package unnamed;

/**
 * Stands in for GoogleApiClient's callback interfaces (R8-renamed, in play-services-base, not
 * served) as Api.AbstractClientBuilder.buildClientCompat takes them: the older callbacks and
 * listener, which buildClientCompat hands on as ConnectionCallbacks and ConnectionFailedListener.
 */
public interface BaseCompat {
    interface Callbacks extends ConnectionCallbacks {
    }

    interface Listener extends ConnectionFailedListener {
    }
}
