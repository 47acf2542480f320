/*
 * Reads one object that ParcelWriter wrote: notes where each field's body lies, then reads fields
 * by number. A field that the parcel lacks gives its default; an unknown field is never read.
 */
package parcelio;

import android.os.BadParcelableException;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ParcelReader {
   public final Parcel parcel;
   /**
    * Field number to the parcel offset of its body; a repeated number keeps the later offset.
    */
   public final Map<Integer, Integer> positions = new HashMap<>();
   /**
    * Offset just past the object's last byte, where finish leaves the parcel.
    */
   public final int end;

   public ParcelReader(Parcel parcel) {
      this.parcel = parcel;
      int header = parcel.readInt();
      if ((header & 0xFFFF) != 20293) {
         throw new BadParcelableException("Expected object header, got 0x" + Integer.toHexString(header));
      }
      // size runs before dataPosition, so an extended size int is already consumed: 0x00084F45 at
      // offset 0 gives end 4 + 8 = 12; 0xFFFF4F45 followed by 24 gives end 8 + 24 = 32.
      this.end = size(header) + parcel.dataPosition();
      while (parcel.dataPosition() < this.end) {
         int field = parcel.readInt();
         int size = size(field);
         // Stores the body's offset, after the header and any extended size int, then skips the
         // body.
         this.positions.put(field & 0xFFFF, parcel.dataPosition());
         parcel.setDataPosition(parcel.dataPosition() + size);
      }
      // A field size running past the object's declared size moves beyond end and fails here.
      if (parcel.dataPosition() != this.end) {
         throw new BadParcelableException("Overread allowed size end=" + this.end);
      }
   }

   private int size(int header) {
      // High half 0xFFFF means the size is in the next int; otherwise it is the high half, so
      // 0x00040001 is field 1 with 4 bytes.
      return (header & 0xFFFF0000) == 0xFFFF0000 ? this.parcel.readInt() : header >>> 16;
   }

   private boolean seek(int field) {
      Integer position = this.positions.get(field);
      // An absent field leaves the position as it was, and each reader then returns its default.
      if (position != null) {
         this.parcel.setDataPosition(position);
      }
      return position != null;
   }

   public int readInt(int field) {
      return seek(field) ? this.parcel.readInt() : 0;
   }

   public boolean readBoolean(int field) {
      // Any nonzero int reads as true.
      return readInt(field) != 0;
   }

   public long readLong(int field) {
      return seek(field) ? this.parcel.readLong() : 0L;
   }

   public String readString(int field) {
      return seek(field) ? this.parcel.readString() : null;
   }

   public IBinder readBinder(int field) {
      return seek(field) ? this.parcel.readStrongBinder() : null;
   }

   public <T> T readParcelable(int field, Parcelable.Creator<T> creator) {
      // The nested creator reads from the body's start; wherever it leaves the parcel, the next
      // read here seeks again.
      return seek(field) ? creator.createFromParcel(this.parcel) : null;
   }

   public List readList(int field) {
      // List elements are resolved with ParcelReader's class loader.
      return seek(field) ? this.parcel.readArrayList(ParcelReader.class.getClassLoader()) : null;
   }

   public int[] readIntArray(int field) {
      return seek(field) ? this.parcel.createIntArray() : null;
   }

   // Leaves the parcel after the object, where the next value starts.
   public void finish() {
      this.parcel.setDataPosition(this.end);
   }
}
