/*
 * Binds one Play Services service and keeps its interface while the binding lasts. If the subclass
 * requires Play Services, connect() first checks the installed Play Services version code against
 * getMinApkVersion(). A missing package reports SERVICE_MISSING to the failure listener, and an
 * older version reports SERVICE_VERSION_UPDATE_REQUIRED; either way it returns without binding.
 * Otherwise it binds the subclass's start action inside the Play Services package, with
 * createExtraArgs() as extras, and a refused bind reports BIND_REFUSED. On connection the binder
 * is turned into the subclass's interface, stored for getService(), and onConnected is posted to
 * the callback looper. Disconnection sets the interface back to null.
 */
package clientbase;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import api.ConnectionCallbacks;
import api.ConnectionFailedListener;

import feature.Feature;

/**
 * A client of one Play Services service: binds it and keeps its interface once connected.
 */
public abstract class ServiceClient extends BaseClient {

    private static final String GMS_PACKAGE = "com.google.android.gms";

    private final Context context;
    private final Handler callbackHandler;
    private final ConnectionCallbacks callbacks;
    private final ConnectionFailedListener failedListener;
    /**
     * Volatile because the connection callbacks write it while getService() may be read from
     * another thread, and readers must see the latest value.
     */
    private volatile IInterface service;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = createServiceInterface(binder);
            // Posted rather than called directly, so onConnected runs on the looper given to the
            // constructor. The hint is always null.
            callbackHandler.post(() -> callbacks.onConnected(null));
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    /**
     * The service id and config are handed through; nothing here reads them.
     */
    protected ServiceClient(Context context, Looper callbackLooper, int serviceId, ClientConfig config,
                            ConnectionCallbacks callbacks, ConnectionFailedListener failedListener) {
        this.context = context;
        this.callbackHandler = new Handler(callbackLooper);
        this.callbacks = callbacks;
        this.failedListener = failedListener;
    }

    protected abstract String getServiceDescriptor();

    protected abstract String getStartServiceAction();

    protected abstract boolean requiresGooglePlayServices();

    public abstract int getMinApkVersion();

    protected abstract IInterface createServiceInterface(IBinder binder);

    public abstract Feature[] getRequiredFeatures();

    protected abstract Bundle createExtraArgs();

    public void connect() {
        if (requiresGooglePlayServices()) {
            int version;
            try {
                // The int version code is compared. A package that is not installed throws, which
                // is reported as SERVICE_MISSING.
                version = context.getPackageManager().getPackageInfo(GMS_PACKAGE, 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                failedListener.onConnectionFailed(ConnectionFailedListener.SERVICE_MISSING);
                return;
            }
            // Strictly less fails. For example, with a minimum of 200, an installed 199 fails here
            // and 200 passes on to binding.
            if (version < getMinApkVersion()) {
                failedListener.onConnectionFailed(ConnectionFailedListener.SERVICE_VERSION_UPDATE_REQUIRED);
                return;
            }
        }
        Intent intent = new Intent(getStartServiceAction()).setPackage(GMS_PACKAGE);
        intent.putExtras(createExtraArgs());
        // bindService returns false when nothing can be bound for the intent, and only that case
        // reports BIND_REFUSED.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE))
            failedListener.onConnectionFailed(ConnectionFailedListener.BIND_REFUSED);
    }

    @Override
    public IInterface getService() {
        return service;
    }
}
