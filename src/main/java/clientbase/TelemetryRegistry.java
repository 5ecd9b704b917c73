/*
 * Parcelable holding a version number and a list of string entries. writeToParcel writes the int
 * and then the string list, and CREATOR reads them back in that same order into a new ArrayList.
 * Any field added must be written and read at the same position.
 */
package clientbase;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The telemetry to send: a version and its entries.
 */
public class TelemetryRegistry implements Parcelable {

    public final int version;
    public final List<String> entries;

    public TelemetryRegistry(int version, List<String> entries) {
        this.version = version;
        this.entries = entries;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(version);
        out.writeStringList(entries);
    }

    public static final Creator<TelemetryRegistry> CREATOR = new Creator<TelemetryRegistry>() {
        @Override
        public TelemetryRegistry createFromParcel(Parcel in) {
            int version = in.readInt();
            List<String> entries = new ArrayList<>();
            in.readStringList(entries);
            return new TelemetryRegistry(version, entries);
        }

        @Override
        public TelemetryRegistry[] newArray(int size) {
            return new TelemetryRegistry[size];
        }
    };
}
