/*
 * Immutable parcelable sign-in request holding a version, an Account, an int flags value and a
 * GoogleSignInAccount, created through ParcelCreator(7).
 */
package app.cloud.storage;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import creators.ParcelCreator;
import parcelable.BaseParcelable;
import parcelio.ParcelWriter;

public final class SignInRequest extends BaseParcelable {
    public static final Parcelable.Creator<SignInRequest> CREATOR = new ParcelCreator(7);
    public final int version;
    public final Account account;
    public final int flags;
    public final GoogleSignInAccount signInAccount;
    
    public SignInRequest(int version, Account account, int flags, GoogleSignInAccount signInAccount) {
        this.version = version;
        this.account = account;
        this.flags = flags;
        this.signInAccount = signInAccount;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int parcelableFlags) {
        // Fields are numbered 1 to 4 in declaration order. The two ints get explicit size-4
        // headers, while the account objects go through writeParcelable, which receives the
        // caller's parcelableFlags.
        int start = ParcelWriter.beginObject(parcel, 20293);
        ParcelWriter.writeHeader(parcel, 1, 4);
        parcel.writeInt(this.version);
        ParcelWriter.writeParcelable(parcel, 2, this.account, parcelableFlags);
        ParcelWriter.writeHeader(parcel, 3, 4);
        parcel.writeInt(this.flags);
        ParcelWriter.writeParcelable(parcel, 4, this.signInAccount, parcelableFlags);
        // endObject takes the position from beginObject to close the written object.
        ParcelWriter.endObject(parcel, start);
    }
}
