/*
 * Abstract accessor base over SignInStub, whose NO_FLAGS constant is zero. It answers transaction 2
 * with getAccount().
 */
package app.cloud.storage;

import android.accounts.Account;
import android.os.Parcel;
import android.os.RemoteException;

import auth.ipc.ParcelHelper;
import auth.ipc.SignInStub;

public abstract class AccountAccessorStub extends SignInStub implements AccountAccessor {
    public static final int NO_FLAGS = 0;

    public AccountAccessorStub() {
        super("com.google.android.gms.common.internal.IAccountAccessor");
    }

    @Override
    protected boolean dispatch(int code, Parcel reply) throws RemoteException {
        if (code != 2) {
            return false;
        }
        Account account = getAccount();
        reply.writeNoException();
        ParcelHelper.writeParcelable(reply, account);
        return true;
    }
}
