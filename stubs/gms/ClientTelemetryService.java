// Stand-in for Play Services' client-telemetry service (a device service, not rebuilt): a Binder
// that a test connects with Robolectric. It reads what TelemetryService.send writes and keeps the
// registries it received.
package gms;

import android.os.Binder;
import android.os.Parcel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import clientbase.TelemetryRegistry;

public class ClientTelemetryService extends Binder {

    private static final String DESCRIPTOR = "com.google.android.gms.common.internal.service.IClientTelemetryService";

    public final List<TelemetryRegistry> received = new CopyOnWriteArrayList<>();

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        if (code != FIRST_CALL_TRANSACTION)
            return false;
        data.enforceInterface(DESCRIPTOR);
        // Kept here for tests to read; nothing goes onward.
        received.add(data.readTypedObject(TelemetryRegistry.CREATOR));
        return true;
    }
}
