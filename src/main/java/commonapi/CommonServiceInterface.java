/*
 * Binder interface of the common service, whose one call passes a callback.
 */
package commonapi;

import android.os.IInterface;
import android.os.RemoteException;

public interface CommonServiceInterface extends IInterface {
    void invokeCallback(CommonCallback cb) throws RemoteException;

}
