/*
 * Immutable parcelable request holding a RetryOptions, two flags, include and exclude int code
 * arrays and a limit. It is created through ParcelCreator(11) and written as numbered fields 1 to
 * 6.
 */
package app.cloud.storage;

import android.os.Parcel;
import android.os.Parcelable;

import creators.ParcelCreator;
import parcelable.BaseParcelable;
import parcelio.ParcelWriter;

public final class ScanRequest extends BaseParcelable {
    public static final Parcelable.Creator<ScanRequest> CREATOR = new ParcelCreator(11);
    public final RetryOptions options;
    public final boolean enabled;
    public final boolean detailed;
    public final int[] includeCodes;
    public final int limit;
    public final int[] excludeCodes;

    public ScanRequest(RetryOptions options, boolean enabled, boolean detailed, int[] includeCodes, int limit, int[] excludeCodes) {
        this.options = options;
        this.enabled = enabled;
        this.detailed = detailed;
        this.includeCodes = includeCodes;
        this.limit = limit;
        this.excludeCodes = excludeCodes;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int parcelableFlags) {
        // beginObject returns a position that endObject needs at the end to close the object, so
        // every field write must sit between the two calls.
        int start = ParcelWriter.beginObject(parcel, 20293);
        ParcelWriter.writeParcelable(parcel, 1, this.options, parcelableFlags);
        // Each boolean goes out as a 4-byte int, 1 for true and 0 for false, after a header naming
        // its field number and size.
        ParcelWriter.writeHeader(parcel, 2, 4);
        parcel.writeInt(this.enabled ? 1 : 0);
        ParcelWriter.writeHeader(parcel, 3, 4);
        parcel.writeInt(this.detailed ? 1 : 0);
        ParcelWriter.writeIntArray(parcel, 4, this.includeCodes);
        ParcelWriter.writeHeader(parcel, 5, 4);
        parcel.writeInt(this.limit);
        ParcelWriter.writeIntArray(parcel, 6, this.excludeCodes);
        ParcelWriter.endObject(parcel, start);
    }
}
