// Stand-in for Play Services' advertising-ID service (a device service, not rebuilt): a Binder that
// a test connects with Robolectric. Transaction 1 answers no exception, then this device's ID, a
// random UUID made once.
package gms;

import android.os.Binder;
import android.os.Parcel;

import java.util.UUID;

public class AdvertisingIdService extends Binder {

    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    /**
     * New each run, unlike a device's lasting ID.
     */
    public static final String AD_ID = UUID.randomUUID().toString();

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        if (code != FIRST_CALL_TRANSACTION)
            return false;
        data.enforceInterface(DESCRIPTOR);
        reply.writeNoException();
        reply.writeString(AD_ID);
        return true;
    }
}
