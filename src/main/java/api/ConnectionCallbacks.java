/*
 * Callback run when a client's service binding is connected.
 */
package api;

import android.os.Bundle;

public interface ConnectionCallbacks {
    void onConnected(Bundle connectionHint);
}
