/* Stand-in for a Google Play services client-library type (Play services are not available here): the caller side of a binder interface. */
package proxy;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public class BaseProxy implements IInterface {
    protected final IBinder remote;
    private final String descriptor;

    protected BaseProxy(IBinder remote, String descriptor, int version) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    /** A new parcel that starts with the interface token. */
    protected Parcel obtainData() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        return data;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
