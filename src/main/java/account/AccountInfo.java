/*
 * A status with an int code, equal by value, created through ParcelCreator(10).
 */
package account;

import android.os.Parcel;
import android.os.Parcelable;

import creators.ParcelCreator;
import parcelable.BaseParcelable;
import parcelio.ParcelWriter;

public final class AccountInfo extends BaseParcelable {
   public static final Parcelable.Creator<AccountInfo> CREATOR = new ParcelCreator(10);
   public final int code;

   public AccountInfo(int code) {
      this.code = code;
   }

   @Override
   public final boolean equals(Object obj) {
      return obj instanceof AccountInfo && ((AccountInfo) obj).code == this.code;
   }

   @Override
   public final int hashCode() {
      // The code itself is the hash, so objects that equals matches by code always hash alike.
      return this.code;
   }

   @Override
   public final void writeToParcel(Parcel parcel, int parcelableFlags) {
      // 20293 is the object header that ParcelReader checks in the low 16 bits; endObject fills in
      // the size afterwards.
      int start = ParcelWriter.beginObject(parcel, 20293);
      // Field 1 with a 4-byte body, which ParcelCreator case 10 reads back as code.
      ParcelWriter.writeHeader(parcel, 1, 4);
      parcel.writeInt(this.code);
      ParcelWriter.endObject(parcel, start);
   }
}
