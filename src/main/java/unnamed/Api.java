/*
 * Groups the pieces that describe an API: a client builder, a client key, the Client contract and
 * option interfaces. The Api constructor keeps only the builder, as clientFactory, and sets TAG;
 * the key argument is not stored. Builders make clients through buildClient, and buildClientCompat
 * routes to it, so a subclass that overrides only buildClient serves both entry points.
 */
package unnamed;

import android.accounts.Account;
import android.content.Context;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.BaseGmsClient;

import java.util.Set;

public final class Api<O extends Api.ApiOptions> {
    public final AbstractClientBuilder clientFactory;
    public final String TAG;

    public Api(
            final TelemetryClientBuilder abstractClientBuilder,
            final ApiClientKey apiClientKey) {
        // TAG is the same fixed string for every instance, whatever builder is passed.
        this.TAG = "ClientTelemetry.API";
        clientFactory = abstractClientBuilder;
    }

    public abstract static class ApiBase<T, O> {
    }

    public abstract static class AbstractClientBuilder<T extends Client, O> extends ApiBase<T, O> {

        public Client buildClient(
                Context context,
                Looper looper,
                ClientSettings clientSettings,
                ApiOptions apiOptions,
                ConnectionCallbacks connectionCallbacks,
                ConnectionFailedListener connectionFailedListener) {
            // The base builder cannot make a client, so a subclass must override this or both
            // build methods throw UnsupportedOperationException.
            throw new UnsupportedOperationException("buildClient must be implemented");
        }

        @Deprecated
        public Client buildClientCompat(
                Context context,
                Looper looper,
                ClientSettings clientSettings,
                ApiOptions apiOptions,
                BaseCompat.Callbacks callbacks,
                BaseCompat.Listener listener) {
            // Hands the compat callbacks and listener to buildClient unchanged, as its connection
            // callbacks and failure listener.
            return buildClient(context,
                    looper,
                    clientSettings,
                    apiOptions,
                    callbacks,
                    listener);
        }
    }

    public static class ClientKey<C> {

    }

    public static final class ApiClientKey<C extends Client> extends ClientKey<C> {
    }

    public interface Client {

        void disconnect(String reason);

        boolean isConnected();

        boolean isConnecting();

        String getEndpointPackageName();

        Set<Scope> getScopes();

        int getMinApkVersion();

        void checkAvailability(BaseClient.ConnectionCallbacks connectionCallbacks);

        Feature[] getAvailableFeatures();

        void connect(BaseGmsClient.ConnectionProgressReportCallbacks clientCallbacks);

        void getRemoteService(com.google.android.gms.common.internal.b b, Set<Scope> scopes);

        String getStartServiceAction();

        boolean requiresAccount();

        boolean requiresSignIn();
    }

    /**
     * The nested option interfaces let an options object supply a Google sign-in account or a
     * plain Android account.
     */
    public interface ApiOptions {
        public interface HasGoogleSignInAccount extends ApiOptions {
            GoogleSignInAccount getGoogleSignInAccount();
        }

        public interface HasAccount extends ApiOptions {
            Account getAccount();
        }
    }
}
