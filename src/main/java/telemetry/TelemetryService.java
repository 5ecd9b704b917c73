/*
 * Binder proxy for the client-telemetry interface. send() writes the interface token and then the
 * registry as a typed object. It then makes a one-way call on the first transaction code, so it
 * returns without waiting for a reply.
 */
package telemetry;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import clientbase.TelemetryRegistry;

/**
 * The client side of Play Services' client-telemetry service.
 */
public class TelemetryService implements IInterface {

    private static final String DESCRIPTOR = "com.google.android.gms.common.internal.service.IClientTelemetryService";

    private final IBinder binder;

    public TelemetryService(IBinder binder) {
        this.binder = binder;
    }

    @Override
    public IBinder asBinder() {
        return binder;
    }

    /**
     * Sends one way; a RemoteException comes out unchecked.
     */
    public void send(TelemetryRegistry registry) {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeTypedObject(registry, 0);
            // The reply parcel is null because a one-way call gets no reply.
            binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, null, IBinder.FLAG_ONEWAY);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        } finally {
            // Recycled in finally, so the pooled parcel is returned even when the call throws.
            data.recycle();
        }
    }
}
