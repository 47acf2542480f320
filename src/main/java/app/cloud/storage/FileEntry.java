/*
 * Immutable parcelable record of nine values: three int codes, start and end times, a name, a
 * description, a category and an extra int. It is built by ParcelCreator(6) and serialized as
 * fields 1 to 9 in declaration order.
 */
package app.cloud.storage;

import android.os.Parcel;
import android.os.Parcelable;

import creators.ParcelCreator;
import parcelable.BaseParcelable;
import parcelio.ParcelWriter;

public final class FileEntry extends BaseParcelable {
    public static final Parcelable.Creator<FileEntry> CREATOR = new ParcelCreator(6);
    public final int type;
    public final int status;
    public final int code;
    public final long startTime;
    public final long endTime;
    public final String name;
    public final String description;
    public final int category;
    public final int extra;

    public FileEntry(int type, int status, int code, long startTime, long endTime, String name, String description, int category, int extra) {
        this.type = type;
        this.status = status;
        this.code = code;
        this.startTime = startTime;
        this.endTime = endTime;
        this.name = name;
        this.description = description;
        this.category = category;
        this.extra = extra;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int parcelableFlags) {
        // The value from beginObject must reach endObject unchanged, and the nine fields are
        // written between the two calls in order 1 to 9.
        int start = ParcelWriter.beginObject(parcel, 20293);
        ParcelWriter.writeHeader(parcel, 1, 4);
        parcel.writeInt(this.type);
        ParcelWriter.writeHeader(parcel, 2, 4);
        parcel.writeInt(this.status);
        ParcelWriter.writeHeader(parcel, 3, 4);
        parcel.writeInt(this.code);
        // Longs take a header of size 8 while ints use size 4, so the size argument must match the
        // write that follows it.
        ParcelWriter.writeHeader(parcel, 4, 8);
        parcel.writeLong(this.startTime);
        ParcelWriter.writeHeader(parcel, 5, 8);
        parcel.writeLong(this.endTime);
        // Strings go through writeString with their field number and need no separate header call.
        ParcelWriter.writeString(parcel, 6, this.name);
        ParcelWriter.writeString(parcel, 7, this.description);
        ParcelWriter.writeHeader(parcel, 8, 4);
        parcel.writeInt(this.category);
        ParcelWriter.writeHeader(parcel, 9, 4);
        parcel.writeInt(this.extra);
        ParcelWriter.endObject(parcel, start);
    }
}
