/*
 * Parcelable that pairs a version number with a list, created through ParcelCreator(5), where
 * items is the only mutable field.
 */
package app.cloud.storage;

import android.os.Parcel;
import android.os.Parcelable;

import creators.ParcelCreator;
import parcelable.BaseParcelable;
import parcelio.ParcelWriter;

import java.util.List;

public final class ItemList extends BaseParcelable {
    public static final Parcelable.Creator<ItemList> CREATOR = new ParcelCreator(5);
    public final int version;
    public List items;

    public ItemList(int version, List items) {
        this.version = version;
        this.items = items;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int parcelableFlags) {
        int start = ParcelWriter.beginObject(parcel, 20293);
        ParcelWriter.writeHeader(parcel, 1, 4);
        parcel.writeInt(this.version);
        // The list goes through writeList as field 2, after the header and int of field 1, with no
        // separate size header.
        ParcelWriter.writeList(parcel, 2, this.items);
        ParcelWriter.endObject(parcel, start);
    }
}
