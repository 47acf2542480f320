/*
 * Supplies an Account; getAccount may throw RemoteException, as Binder calls can.
 */
package app.cloud.storage;

import android.accounts.Account;
import android.os.RemoteException;

public interface AccountAccessor {
    Account getAccount() throws RemoteException;
}
