/*
 * Client-side binder proxy that forwards isMagiskPresent to a remote service. It writes the
 * interface token into a fresh Parcel, sends transaction 1, and decodes the reply's int as a
 * boolean, where any nonzero value means true.
 */
package com.WellaVik.mVaccine.ipc;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.WellaVik.mVaccine.b2b2c.IMvcIsolService;

public final class MvcIsolServiceProxy implements IMvcIsolService {
   public static IMvcIsolService defaultImpl;
   private IBinder remote;

   public MvcIsolServiceProxy(IBinder remote) {
      this.remote = remote;
   }

   @Override
   public IBinder asBinder() {
      return this.remote;
   }

   public String getInterfaceDescriptor() {
      return "com.WellaVik.mVaccine.b2b2c.IMvcIsolService";
   }

   @Override
   public boolean isMagiskPresent() throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      try {
         data.writeInterfaceToken("com.WellaVik.mVaccine.b2b2c.IMvcIsolService");
         // Flag 0 makes this a blocking two-way call, so the reply is filled before transact
         // returns.
         boolean handled = this.remote.transact(1, data, reply, 0);
         // Unhandled transaction: fall back to the default implementation if one is set
         if (!handled && IMvcIsolService.Stub.getDefaultImpl() != null) {
            return IMvcIsolService.Stub.getDefaultImpl().isMagiskPresent();
         }
         // Rethrows any exception the remote side wrote, before the result int is read.
         reply.readException();
         return reply.readInt() != 0;
      } finally {
         // Both parcels go back to the pool on every path, including the early fallback return and
         // thrown exceptions.
         reply.recycle();
         data.recycle();
      }
   }
}
