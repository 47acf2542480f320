/*
 * A parcelable behind a presence marker: 0 for null, else 1 and the body.
 */
package auth.ipc;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelHelper {
   public static <T> T readParcelable(Parcel parcel, Parcelable.Creator<T> creator) {
      return parcel.readInt() == 0 ? null : creator.createFromParcel(parcel);
   }

   public static void writeParcelable(Parcel parcel, Parcelable value) {
      parcel.writeInt(value == null ? 0 : 1);
      if (value != null) {
         value.writeToParcel(parcel, 0);
      }
   }
}
