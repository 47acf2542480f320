/*
 * Creator of the records written with ParcelWriter, by record number: 5 ItemList, 6 FileEntry,
 * 7 SignInRequest, 8 AccountAccessRequest, 9 RetryOptions, 10 AccountInfo, 11 ScanRequest.
 */
package creators;

import account.AccountInfo;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import app.cloud.storage.AccountAccessRequest;
import app.cloud.storage.FileEntry;
import app.cloud.storage.ItemList;
import app.cloud.storage.RetryOptions;
import app.cloud.storage.ScanRequest;
import app.cloud.storage.SignInRequest;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import parcelio.ParcelReader;

/**
 * One creator per record kind; createFromParcel and newArray switch on the same kind, so a new
 * record needs a case in both.
 */
public final class ParcelCreator implements Parcelable.Creator {
   public final int kind;

   public ParcelCreator(int kind) {
      this.kind = kind;
   }

   @Override
   public final Object createFromParcel(Parcel parcel) {
      // The constructor reads the object header and indexes every field's position before any
      // read, throwing BadParcelableException when the header is not 20293.
      ParcelReader in = new ParcelReader(parcel);
      Object record;
      switch (this.kind) {
         case 5:
            // Fields are sought by number, so the read order here need not match the write order;
            // a field missing from the parcel yields 0, false or null.
            record = new ItemList(in.readInt(1), in.readList(2));
            break;
         case 6:
            record = new FileEntry(in.readInt(1), in.readInt(2), in.readInt(3), in.readLong(4), in.readLong(5),
                    in.readString(6), in.readString(7), in.readInt(8), in.readInt(9));
            break;
         case 7:
            record = new SignInRequest(in.readInt(1), in.readParcelable(2, Account.CREATOR), in.readInt(3),
                    in.readParcelable(4, GoogleSignInAccount.CREATOR));
            break;
         case 8:
            record = new AccountAccessRequest(in.readInt(1), in.readBinder(2), in.readParcelable(3, AccountInfo.CREATOR),
                    in.readBoolean(4), in.readBoolean(5));
            break;
         case 9:
            record = new RetryOptions(in.readInt(1), in.readBoolean(2), in.readBoolean(3), in.readInt(4), in.readInt(5));
            break;
         case 10:
            record = new AccountInfo(in.readInt(1));
            break;
         // Any kind not listed above, 11 included, reaches this branch and builds a ScanRequest.
         default:
            record = new ScanRequest(in.readParcelable(1, RetryOptions.CREATOR), in.readBoolean(2), in.readBoolean(3),
                    in.readIntArray(4), in.readInt(5), in.readIntArray(6));
            break;
      }
      // Moves past the whole object, so fields left unread do not shift what the caller reads
      // next; the nested RetryOptions read in case 7's neighbours and here depends on this.
      in.finish();
      return record;
   }

   @Override
   public final Object[] newArray(int size) {
      // Kept in step with createFromParcel so each array has its record's element type.
      switch (this.kind) {
         case 5:
            return new ItemList[size];
         case 6:
            return new FileEntry[size];
         case 7:
            return new SignInRequest[size];
         case 8:
            return new AccountAccessRequest[size];
         case 9:
            return new RetryOptions[size];
         case 10:
            return new AccountInfo[size];
         default:
            return new ScanRequest[size];
      }
   }
}
