/*
 * Keeps the result holder that CommonCallbackStub completes when the service sends its status
 * code.
 */
package commonapi;

import com.google.android.gms.common.api.Status;

public final class StatusCallback extends CommonCallbackStub {
    public final results.ResultHolder<Status> callback;

    public StatusCallback(results.ResultHolder<Status> callback) {
        this.callback = callback;
    }

}
