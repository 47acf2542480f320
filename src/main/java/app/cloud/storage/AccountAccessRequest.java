/*
 * Parcelable request carrying a version, a Binder for an account accessor, an AccountInfo status
 * and two flags, created through ParcelCreator(8). Equality compares the status and the accessor
 * behind each Binder, and it turns both Binders into AccountAccessor objects the same way before
 * comparing them.
 */
package app.cloud.storage;

import account.AccountInfo;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

import creators.ParcelCreator;
import parcelable.BaseParcelable;
import parcelio.ParcelWriter;

public final class AccountAccessRequest extends BaseParcelable {
    public static final Parcelable.Creator<AccountAccessRequest> CREATOR = new ParcelCreator(8);
    public final int version;
    public final IBinder binder;
    public final AccountInfo status;
    public final boolean accessible;
    public final boolean persistent;

    public AccountAccessRequest(int version, IBinder binder, AccountInfo status, boolean accessible, boolean persistent) {
        this.version = version;
        this.binder = binder;
        this.status = status;
        this.accessible = accessible;
        this.persistent = persistent;
    }

    @Override 
    public final boolean equals(Object obj) {
        // A null argument is never equal, and the same reference skips every check and returns
        // true.
        if (obj != null) {
        	if (this != obj) {
                if (!(obj instanceof AccountAccessRequest)) {
        	        return false;
        		}
        		AccountAccessRequest other = (AccountAccessRequest) obj;
                
        		// Only the status and the accessor take part in equality, so version, accessible
        		// and persistent are ignored.
        		boolean equals = this.status.equals(other.status);
        		if (!equals) {
        	        return false;
        		}
                
        		AccountAccessor otherAccessor = null;
        		IBinder binder = this.binder;
        		AccountAccessor accountAccessor;
        		// A null Binder yields a null accessor, which is passed to
        		// AccountComparator.areEqual as it is.
        		if (binder == null) {
        		    accountAccessor = null;
        		} else {
        		    // A Binder in the same process answers queryLocalInterface with its local
        		    // AccountAccessor, which is used directly. Any other Binder is wrapped in a
        		    // new AccountAccessorProxy.
        		    IInterface local = binder.queryLocalInterface("com.google.android.gms.common.internal.IAccountAccessor");
        		    accountAccessor = local instanceof AccountAccessor ? (AccountAccessor) local : new AccountAccessorProxy(binder);
        		}
        		IBinder otherBinder = other.binder;
        		if (otherBinder != null) {
        		    IInterface local = otherBinder.queryLocalInterface("com.google.android.gms.common.internal.IAccountAccessor");
        		    otherAccessor = local instanceof AccountAccessor ? (AccountAccessor) local : new AccountAccessorProxy(otherBinder);
        	    }
        		
        		if (!AccountComparator.areEqual(accountAccessor, otherAccessor)) {
        		    return false;
        		}
            } 
        	return true;
        }
        return false;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int parcelableFlags) {
        int start = ParcelWriter.beginObject(parcel, 20293);
        ParcelWriter.writeHeader(parcel, 1, 4);
        parcel.writeInt(this.version);
        // The Binder is written with writeBinder as field 2 and the status as a nested parcelable
        // in field 3, and the two booleans follow as size-4 ints holding 1 or 0.
        ParcelWriter.writeBinder(parcel, 2, this.binder);
        ParcelWriter.writeParcelable(parcel, 3, this.status, parcelableFlags);
        ParcelWriter.writeHeader(parcel, 4, 4);
        parcel.writeInt(this.accessible ? 1 : 0);
        ParcelWriter.writeHeader(parcel, 5, 4);
        parcel.writeInt(this.persistent ? 1 : 0);
        ParcelWriter.endObject(parcel, start);
    }
}
