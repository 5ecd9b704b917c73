package clientbase;

import android.os.IInterface;

/**
 * The service can come and go, so getService may return null at any time.
 */
public abstract class BaseClient {

    /**
     * The service's interface, or null before it is connected.
     */
    public abstract IInterface getService();
}
