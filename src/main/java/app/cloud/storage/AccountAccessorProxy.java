/*
 * Client side of a Binder interface that fetches an Account from another process. getAccount sends
 * transaction 2 under the accessor interface token and unparcels the Account from the reply, while
 * asBinder exposes the wrapped IBinder.
 */
package app.cloud.storage;

import android.accounts.Account;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import auth.ipc.ParcelHelper;

public final class AccountAccessorProxy implements AccountAccessor, IInterface {
    public final IBinder remote;

    public AccountAccessorProxy(IBinder remote) {
        this.remote = remote;
    }

    public final Account getAccount() throws RemoteException {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken("com.google.android.gms.common.internal.IAccountAccessor");
        Parcel reply = Parcel.obtain();
        try {
            // Transaction 2 asks the remote side for its account
            this.remote.transact(2, data, reply, 0);
            // Rethrows any exception the remote side wrote into the reply, before the Account is
            // read.
            reply.readException();
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            // The request parcel is recycled on every path, while the reply is kept so the Account
            // can be read from it on success.
            data.recycle();
        }
        Account account = ParcelHelper.readParcelable(reply, Account.CREATOR);
        reply.recycle();
        return account;
    }

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }
}
