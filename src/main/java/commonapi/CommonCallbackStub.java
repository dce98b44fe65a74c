/*
 * Receives the service's binder callback: transaction 1 carries one int status code, which is
 * wrapped in a Status and handed to the result holder of the StatusCallback this stub must be.
 */
package commonapi;

import android.os.Parcel;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

public class CommonCallbackStub extends stub.BaseStub implements CommonCallback {

    public CommonCallbackStub() {
        super("com.google.android.gms.common.internal.service.ICommonCallbacks");
    }

    @Override
    public boolean dispatchTransaction(int transactionCode, Parcel data, Parcel reply, int flags) {
        if (transactionCode == 1) {
            final int statusCode = data.readInt();
            // The cast means only StatusCallback instances can take transaction 1; any other
            // subclass fails here with ClassCastException.
            final StatusCallback statusCallback = (StatusCallback) this;
            final results.ResultHolder<Status> callback = statusCallback.callback;
            final Status status = new Status(1, statusCode, null, null);
            final BasePendingResult pendingResult = (com.google.android.gms.common.api.internal.a_2) callback;

            pendingResult.e(status);

            reply.writeNoException();
            return true;
        }
        // Any other transaction code is reported as not handled.
        return false;
    }
}
