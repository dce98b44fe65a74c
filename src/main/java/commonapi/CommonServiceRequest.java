/*
 * A status-only API call that, run against a connected CommonServiceClient, asks the service to
 * report back through a StatusCallback wrapping this request.
 */
package commonapi;

import android.os.RemoteException;

public final class CommonServiceRequest extends StatusApiCall {
    public CommonServiceRequest(api.ApiClient apiClient) {
        super(apiClient);
    }

    @Override
    public final void k(api.Api.AnyClient anyClient) throws RemoteException {
        ((CommonServiceInterface) ((CommonServiceClient) anyClient).getService()).invokeCallback(new StatusCallback(this));
    }
}
