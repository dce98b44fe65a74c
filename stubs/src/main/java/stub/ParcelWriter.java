/* Stand-in for a Google Play services client-library helper (Play services are not available here): writes a binder interface to a parcel. */
package stub;

import android.os.IInterface;
import android.os.Parcel;

public final class ParcelWriter {

    private ParcelWriter() {
    }

    public static void writeInterface(Parcel parcel, IInterface value) {
        parcel.writeStrongBinder(value == null ? null : value.asBinder());
    }
}
