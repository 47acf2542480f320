/*
 * Immutable parcelable options with a version, two flags, a period and a limit, created through
 * ParcelCreator(9). ScanRequest embeds it as field 1, and ResponseDispatcher keeps an all-zero
 * default.
 */
package app.cloud.storage;

import android.os.Parcel;
import android.os.Parcelable;

import creators.ParcelCreator;
import parcelable.BaseParcelable;
import parcelio.ParcelWriter;

public final class RetryOptions extends BaseParcelable {
    public static final Parcelable.Creator<RetryOptions> CREATOR = new ParcelCreator(9);
    public final int version;
    public final boolean enabled;
    public final boolean detailed;
    public final int period;
    public final int limit;

    public RetryOptions(int version, boolean enabled, boolean detailed, int period, int limit) {
        this.version = version;
        this.enabled = enabled;
        this.detailed = detailed;
        this.period = period;
        this.limit = limit;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int parcelableFlags) {
        // Every field is written as a size-4 header followed by an int, numbered 1 to 5, with
        // booleans as 1 or 0, and endObject closes what beginObject opened.
        int start = ParcelWriter.beginObject(parcel, 20293);
        ParcelWriter.writeHeader(parcel, 1, 4);
        parcel.writeInt(this.version);
        ParcelWriter.writeHeader(parcel, 2, 4);
        parcel.writeInt(this.enabled ? 1 : 0);
        ParcelWriter.writeHeader(parcel, 3, 4);
        parcel.writeInt(this.detailed ? 1 : 0);
        ParcelWriter.writeHeader(parcel, 4, 4);
        parcel.writeInt(this.period);
        ParcelWriter.writeHeader(parcel, 5, 4);
        parcel.writeInt(this.limit);
        ParcelWriter.endObject(parcel, start);
    }
}
