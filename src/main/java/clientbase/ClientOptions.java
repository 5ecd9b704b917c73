package clientbase;

import android.os.Bundle;

/**
 * The caller's options, sent to the service as extras when connecting.
 */
public class ClientOptions {

    /**
     * The Bundle is held as given, not copied.
     */
    private final Bundle options;

    public ClientOptions(Bundle options) {
        this.options = options;
    }

    public Bundle toBundle() {
        // Returns the held Bundle itself, so later changes to it show up here.
        return options;
    }
}
