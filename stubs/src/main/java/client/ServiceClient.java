/*
 * Stand-in for a Google Play services client-library type (Play services are not available here): a client that binds to the Play-services
 * service of its start action and wraps the binder in the service interface. Without Play services the bind
 * fails and the failure listener is told.
 */
package client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import api.Api;
import api.ApiClient;

public abstract class ServiceClient implements Api.Client {
    private final Context context;
    private final ApiClient.ConnectionCallbacks callbacks;
    private final ApiClient.ConnectionFailedListener failedListener;
    private IInterface service;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = createServiceInterface(binder);
            if (callbacks != null) {
                callbacks.onConnected(null);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
            if (callbacks != null) {
                callbacks.onConnectionSuspended(1);
            }
        }
    };

    /**
     * The looper, service id and settings are accepted but ignored, so no account or scopes reach
     * the service.
     */
    protected ServiceClient(Context context, Looper looper, int serviceId, ClientSettings settings,
                            ApiClient.ConnectionCallbacks callbacks, ApiClient.ConnectionFailedListener failedListener) {
        this.context = context;
        this.callbacks = callbacks;
        this.failedListener = failedListener;
    }

    public abstract IInterface createServiceInterface(IBinder binder);

    public abstract String getStartServiceAction();

    public abstract String getServiceDescriptor();

    @Override
    public void connect() {
        Intent intent = new Intent(getStartServiceAction()).setPackage("com.google.android.gms");
        boolean bound = false;
        try {
            bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException ignored) {
        }
        if (!bound && failedListener != null) {
            // Failure is reported with a fixed error code of 1 and nothing more, whatever made the
            // bind fail.
            failedListener.onConnectionFailed(1);
        }
    }

    @Override
    public void disconnect() {
        if (service != null) {
            context.unbindService(connection);
            service = null;
        }
    }

    @Override
    public boolean isConnected() {
        return service != null;
    }

    public IInterface getService() {
        if (service == null) {
            throw new IllegalStateException("Not connected. Call connect() and wait for onConnected() to be called.");
        }
        return service;
    }
}
