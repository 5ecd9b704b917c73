// Stand-in for the AdTrace SDK (an ad service, not served here). There is no ad network: it reports
// no advertising ID (null) unless a test's own call set one.
package io.adtrace.sdk;

import android.content.Context;

public final class AdTrace {

    public interface GoogleAdIdCallback {
        void onGoogleAdIdRead(String googleAdId);
    }

    private static volatile String googleAdId;

    /** Without an ad network there is nothing to start. */
    public static void onCreate(AdTraceConfig adTraceConfig) {
    }

    public static void getGoogleAdId(Context context, GoogleAdIdCallback callback) {
        // Answers at once, without asking Play Services.
        callback.onGoogleAdIdRead(googleAdId);
    }

    /** For tests: the ID that getGoogleAdId reports from now on. */
    public static void setGoogleAdIdForTest(String adId) {
        googleAdId = adId;
    }
}
