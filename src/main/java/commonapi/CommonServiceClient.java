/*
 * Connects to the common service over a binder: the base client uses the start action and
 * descriptor given here, and createServiceInterface turns the binder it gets back into a
 * CommonServiceInterface, either the same-process object or a CommonServiceProxy.
 */
package commonapi;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

public final class CommonServiceClient extends client.ServiceClient {

    public CommonServiceClient(Context context, Looper looper, client.ClientSettings settings, api.ApiClient.ConnectionCallbacks connectionSuccessListener, api.ApiClient.ConnectionFailedListener connectionFailedListener) {
        super(context, looper, 39, settings, connectionSuccessListener, connectionFailedListener);
    }

    @Override
    public final IInterface createServiceInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        // In the same process this returns the service's own object, so calls skip parceling; for
        // a remote binder it returns null and the binder is wrapped in a proxy.
        IInterface anyInterface = binder.queryLocalInterface("com.google.android.gms.common.internal.service.ICommonService");
        if (anyInterface instanceof CommonServiceInterface) {
            return (CommonServiceInterface)anyInterface;
        }
        return new CommonServiceProxy(binder);
    }

    @Override
    public final String getStartServiceAction() {
        return "com.google.android.gms.common.service.START";
    }

    @Override
    public final String getServiceDescriptor() {
        // Must match the descriptor passed to queryLocalInterface and to CommonServiceProxy.
        return "com.google.android.gms.common.internal.service.ICommonService";
    }
}
