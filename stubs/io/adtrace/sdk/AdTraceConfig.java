// Stand-in for the AdTrace SDK's configuration (an ad service, not served here): nothing reads it.
package io.adtrace.sdk;

import android.content.Context;

public class AdTraceConfig {

    /**
     * Unlike the SDK, token and environment go unchecked.
     */
    public AdTraceConfig(Context context, String appToken, String environment) {
    }
}
