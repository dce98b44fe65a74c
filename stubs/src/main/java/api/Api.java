/* Stand-in for a Google Play services client-library type (Play services are not available here): an API's name, client builder and key. */
package api;

import android.content.Context;
import android.os.Looper;

import client.ClientSettings;

public final class Api<O> {
    private final String name;
    private final ClientBuilder builder;
    private final ClientKey<?> key;

    public interface AnyClient {
    }

    /**
     * This Client has only connect, disconnect and isConnected; the Play services one declares
     * many more, such as getRemoteService and requiresSignIn.
     */
    public interface Client extends AnyClient {
        void connect();

        void disconnect();

        boolean isConnected();
    }

    public static final class ClientKey<C extends AnyClient> {
    }

    public abstract static class ClientBuilder {
        public abstract Client createClient(Context context, Looper looper, ClientSettings settings, Object options,
                                            ApiClient.ConnectionCallbacks callbacks,
                                            ApiClient.ConnectionFailedListener failedListener);
    }

    public <C extends AnyClient> Api(String name, ClientBuilder builder, ClientKey<C> key) {
        this.name = name;
        this.builder = builder;
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public ClientBuilder getClientBuilder() {
        return builder;
    }

    public ClientKey<?> getClientKey() {
        return key;
    }
}
