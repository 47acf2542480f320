/*
 * Writes records as numbered fields. A field header is one int: the field number in the low 16
 * bits and the body's size in the high 16, or 0xFFFF there and the size in the next int. An object
 * is such a field whose size is filled in once its body is written. Null values are left out.
 */
package parcelio;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public final class ParcelWriter {
   public static void writeHeader(Parcel parcel, int field, int size) {
      if (size >= 0xFFFF) {
         parcel.writeInt(0xFFFF0000 | field);
         parcel.writeInt(size);
      } else {
         parcel.writeInt(size << 16 | field);
      }
   }

   // Returns the position that endObject needs to write the object's size.
   public static int beginObject(Parcel parcel, int field) {
      writeHeader(parcel, field, 0xFFFF);
      return parcel.dataPosition();
   }

   public static void endObject(Parcel parcel, int start) {
      int end = parcel.dataPosition();
      parcel.setDataPosition(start - 4);
      parcel.writeInt(end - start);
      parcel.setDataPosition(end);
   }

   public static void writeBinder(Parcel parcel, int field, IBinder value) {
      write(parcel, field, value, () -> parcel.writeStrongBinder(value));
   }

   public static void writeParcelable(Parcel parcel, int field, Parcelable value, int flags) {
      write(parcel, field, value, () -> value.writeToParcel(parcel, flags));
   }

   public static void writeString(Parcel parcel, int field, String value) {
      write(parcel, field, value, () -> parcel.writeString(value));
   }

   public static void writeList(Parcel parcel, int field, List value) {
      write(parcel, field, value, () -> parcel.writeList(value));
   }

   public static void writeIntArray(Parcel parcel, int field, int[] value) {
      write(parcel, field, value, () -> parcel.writeIntArray(value));
   }

   private static void write(Parcel parcel, int field, Object value, Runnable body) {
      if (value != null) {
         int start = beginObject(parcel, field);
         body.run();
         endObject(parcel, start);
      }
   }
}
