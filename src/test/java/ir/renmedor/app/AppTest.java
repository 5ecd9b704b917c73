/*
 * Robolectric tests of the app's advertising-ID lookup, its launcher activity and its delegation
 * service. Each ad-ID test first prepares one case: a bindable advertising-ID service, a cached
 * value in the energin_adtrace preferences, or a refused binding with an AdTrace value. It then
 * calls restart, which clears the static ID and reruns Application.onCreate. Finally it checks the
 * gps_adid preference and waitForGpsAdId. The launcher test expects the opened link to carry
 * install source, app version and ad ID as query parameters. restart and await are static so
 * PushTest reuses them.
 */
package ir.renmedor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;

import gms.AdvertisingIdService;
import io.adtrace.sdk.AdTrace;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private static final String AD_ID_ACTION = "com.google.android.gms.ads.identifier.service.START";

    private final Application app = (Application) RuntimeEnvironment.getApplication();
    private final SharedPreferences adPrefs = app.getSharedPreferences("energin_adtrace", Context.MODE_PRIVATE);

    /** The app is created before each test, and its ad ID is static: clears it and starts the app again. */
    static void restart(Application app) throws Exception {
        Field adId = Application.class.getDeclaredField("gpsAdId");
        adId.setAccessible(true);
        // The field is static, so the instance argument is null. Without clearing it, the ID from
        // an earlier test would still be set when onCreate runs again.
        adId.set(null, null);
        app.onCreate();
    }

    /** Waits up to 5 seconds for the condition, running the main looper meanwhile. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // 100 rounds of 50 ms give the 5 seconds. Each round idles the main looper first, so
        // posted work such as a connection callback can run.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Checked once more, so a condition that became true during the last sleep still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Connects the advertising-ID stand-in, starts the app again and waits for the stored ID. */
    private void startWithAdIdService() throws Exception {
        Intent intent = new Intent(AD_ID_ACTION).setPackage("com.google.android.gms");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.google.android.gms", "AdvertisingIdService"), new AdvertisingIdService());
        restart(app);
        // The service's ID shows up in gps_adid only after the lookup has stored it, which happens
        // after the test thread has already moved on, so the test polls.
        await(() -> AdvertisingIdService.AD_ID.equals(adPrefs.getString("gps_adid", null)));
    }

    @Test
    public void adIdFromServiceIsStoredAndReturned() throws Exception {
        startWithAdIdService();
        assertEquals(AdvertisingIdService.AD_ID, Application.waitForGpsAdId(0));
    }

    @Test
    public void cachedAdIdIsReturnedWithoutBinding() throws Exception {
        adPrefs.edit().putString("gps_adid", "cached-id").commit();
        // Counts every connection bound or unbound so far. An unchanged count after restart shows
        // that the cached ID caused no binding.
        int bound = shadowOf(app).getBoundServiceConnections().size()
                + shadowOf(app).getUnboundServiceConnections().size();
        restart(app);
        assertEquals("cached-id", Application.waitForGpsAdId(0));
        assertEquals(bound, shadowOf(app).getBoundServiceConnections().size()
                + shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void refusedBindingFallsBackToAdTrace() throws Exception {
        // Makes binding the ad-ID action fail, so the app has to take the ID from AdTrace instead.
        shadowOf(app).declareActionUnbindable(AD_ID_ACTION);
        AdTrace.setGoogleAdIdForTest("adtrace-id");
        try {
            restart(app);
        } finally {
            // Reset in finally so the AdTrace value does not carry into later tests.
            AdTrace.setGoogleAdIdForTest(null);
        }
        assertEquals("adtrace-id", adPrefs.getString("gps_adid", null));
        assertEquals("adtrace-id", Application.waitForGpsAdId(0));
    }

    private Intent launch(Intent intent) {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
        // Each launch must request user portrait orientation and finish at once. The activity it
        // opened is returned for checking.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT, activity.getRequestedOrientation());
        assertTrue(activity.isFinishing());
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void launcherOpensStartPageOrLinkInBrowserWithAdId() throws Exception {
        startWithAdIdService();
        String params = "install_source=direct&app_version=1.1.1&gps_ad_id=" + AdvertisingIdService.AD_ID;
        Intent opened = launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // Only a browser answers: the link does not come back to this app.
        assertTrue(opened.getSelector().hasCategory(Intent.CATEGORY_APP_BROWSER));
        // With no link, the start page gets the parameters after "?". A link that already has a
        // query, such as ?id=7 below, gets them after "&".
        assertEquals("https://app.example/?" + params, opened.getDataString());

        opened = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/orders?id=7")));
        assertEquals("https://app.example/orders?id=7&" + params, opened.getDataString());
    }

    @Test
    public void browserCanBindDelegationService() {
        Intent intent = new Intent().setClassName(app.getPackageName(), DelegationService.class.getName());
        // Must be exported so the browser, a different app, is allowed to bind it.
        assertTrue(app.getPackageManager().resolveService(intent, 0).serviceInfo.exported);
        assertNotNull(Robolectric.buildService(DelegationService.class, intent).create().get().onBind(intent));
    }
}
