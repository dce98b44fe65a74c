/*
 * Builds the connection client for the common API: each createClient call returns a new
 * CommonServiceClient from the context, looper, settings and both listeners, and the API options
 * are not passed on.
 */
package commonapi;

import android.content.Context;
import android.os.Looper;

public final class CommonClientFactory extends api.Api.ClientBuilder {

    @Override
    public final api.Api.Client createClient(Context context, Looper looper, client.ClientSettings clientSettings, Object apiOptions, api.ApiClient.ConnectionCallbacks connectionCallbacks, api.ApiClient.ConnectionFailedListener onConnectionFailedListener) {
        return new CommonServiceClient(context, looper, clientSettings, connectionCallbacks, onConnectionFailedListener);
    }
}
