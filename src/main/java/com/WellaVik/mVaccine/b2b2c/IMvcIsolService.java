/*
 * Binder interface for one cross-process call that reports whether Magisk is present. Stub serves
 * the call in the service's process, and asInterface gives callers either the local object or a
 * proxy over the binder; both sides must agree on the descriptor and on transaction code 1.
 */
package com.WellaVik.mVaccine.b2b2c;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.WellaVik.mVaccine.ipc.MvcIsolServiceProxy;

/**
 * Binder interface of the isolated-process check service (one call: is Magisk present).
 */
public interface IMvcIsolService extends IInterface {
    boolean isMagiskPresent() throws RemoteException;

    abstract class Stub extends Binder implements IMvcIsolService {
        private static final String DESCRIPTOR = "com.WellaVik.mVaccine.b2b2c.IMvcIsolService";
        static final int TRANSACTION_isMagiskPresent = 1;
        private static IMvcIsolService defaultImpl;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMvcIsolService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // Inside the same process the binder already holds the Stub, so calls go to it
            // directly without parcels.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IMvcIsolService) {
                return (IMvcIsolService) local;
            }
            return new MvcIsolServiceProxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == TRANSACTION_isMagiskPresent) {
                // A parcel written for another interface is rejected before the answer is
                // computed.
                data.enforceInterface(DESCRIPTOR);
                boolean present = isMagiskPresent();
                reply.writeNoException();
                // The boolean travels as an int, 1 for present and 0 otherwise, after the
                // no-exception marker.
                reply.writeInt(present ? 1 : 0);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        public static IMvcIsolService getDefaultImpl() {
            return defaultImpl;
        }
    }
}
