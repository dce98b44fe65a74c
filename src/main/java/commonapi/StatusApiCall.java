/*
 * Base for common API calls whose result is the bare Status, tied to CommonApi.api.
 */
package commonapi;

import com.google.android.gms.common.api.Status;

public abstract class StatusApiCall extends com.google.android.gms.common.api.internal.a_2 {
    public StatusApiCall(api.ApiClient client) {
        super(CommonApi.api, client);
    }
    @Override
    public api.Result b(Status status) {
        return status;
    }

}
