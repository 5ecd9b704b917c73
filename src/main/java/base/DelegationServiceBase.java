package base;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * The service the browser binds while it shows the web app.
 */
public class DelegationServiceBase extends Service {

    /**
     * One binder for the service's whole life; every bind gets this same object.
     */
    private final Binder binder = new Binder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
