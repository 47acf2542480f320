/*
 * Binder base of an answering side: attaches itself as the local interface for its descriptor, so
 * that queryLocalInterface gives it back, and hands each call under that descriptor to dispatch.
 */
package auth.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class SignInStub extends Binder implements IInterface {
   public SignInStub(String descriptor) {
      attachInterface(this, descriptor);
   }

   @Override
   public IBinder asBinder() {
      return this;
   }

   @Override
   protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      if (code > LAST_CALL_TRANSACTION) {
         return super.onTransact(code, data, reply, flags);
      }
      data.enforceInterface(getInterfaceDescriptor());
      return dispatch(code, reply);
   }

   protected abstract boolean dispatch(int code, Parcel reply) throws RemoteException;
}
