/*
 * Binds to the Play services telemetry service with fixed action, descriptor, required features
 * and minimum version values. It turns the service binder into a TelemetryService proxy for calls
 * such as TelemetryCallback's send.
 */
package telemetry;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import api.ConnectionCallbacks;
import api.ConnectionFailedListener;

import clientbase.ClientConfig;
import clientbase.ClientOptions;
import clientbase.ServiceClient;

import feature.Feature;

import featuresets.TelemetryFeatures;

/**
 * Client implementation for {@link TelemetryService}.
 */
public final class TelemetryClient extends ServiceClient {

    private final ClientOptions clientSettings;

    /**
     * The options kept here are sent as the binding's extra arguments through createExtraArgs.
     */
    public TelemetryClient(Context context,
                           Looper callbackLooper,
                           ClientConfig baseClientBuilder,
                           ClientOptions clientSettings,
                           ConnectionCallbacks callbacks,
                           ConnectionFailedListener failedListener) {
        super(context,
                callbackLooper,
                270,
                baseClientBuilder,
                callbacks,
                failedListener);
        this.clientSettings = clientSettings;
    }

    @Override
    protected final String getServiceDescriptor() {
        // Must stay equal to the descriptor queried in createServiceInterface.
        return "com.google.android.gms.common.internal.service.IClientTelemetryService";
    }

    @Override
    protected final String getStartServiceAction() {
        return "com.google.android.gms.common.telemetry.service.START";
    }

    @Override
    protected final boolean requiresGooglePlayServices() {
        return true;
    }

    @Override
    public final int getMinApkVersion() {
        return 203400000;
    }

    @Override
    protected final IInterface createServiceInterface(IBinder binder) {
        // A null binder gives a null interface, not a proxy.
        if (binder == null) {
            return null;
        }
        // Reuses a same-process implementation when it is already a TelemetryService; otherwise it
        // wraps the binder in a new proxy.
        IInterface iface = binder.queryLocalInterface("com.google.android.gms.common.internal.service.IClientTelemetryService");
        return iface instanceof TelemetryService ?
                iface : new TelemetryService(binder);
    }

    @Override
    public final Feature[] getRequiredFeatures() {
        return TelemetryFeatures.required;
    }

    @Override
    protected final Bundle createExtraArgs() {
        return this.clientSettings.toBundle();
    }
}
