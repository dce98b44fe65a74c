/*
 * Sends invokeCallback to a remote service as transaction 1, writing the callback's binder into
 * the parcel.
 */
package commonapi;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class CommonServiceProxy extends proxy.BaseProxy implements CommonServiceInterface {
    @Override
    public final void invokeCallback(CommonCallback callback) throws RemoteException {
        final Parcel data = this.obtainData();
        stub.ParcelWriter.writeInterface(data, callback);
        try {
            // Flag 1 is IBinder.FLAG_ONEWAY, so no reply parcel is given and the call returns
            // without waiting; the finally block recycles the data parcel even if transact throws.
            remote.transact(1, data, null, 1);
        }
        finally {
            data.recycle();
        }
    }

    public CommonServiceProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.common.internal.service.ICommonService", 1);
    }

}
