/*
 * Robolectric tests of the FCM token upload and of push notifications. setUp grants the
 * notification permission, starts a local backend and routes every https URL to it. Token tests
 * prepare the energin_fcm preferences and restart the app. They then check fcm_token and the
 * fcm_token_pending flag, which is cleared only once the backend accepts the upload. Notification
 * tests hand a RemoteMessage to FcmService and read back what the NotificationManager shows.
 */
package ir.renmedor.app;

import static ir.renmedor.app.AppTest.await;
import static ir.renmedor.app.AppTest.restart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import backend.BackendServer;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Application app = (Application) RuntimeEnvironment.getApplication();
    private final SharedPreferences fcmPrefs = app.getSharedPreferences("energin_fcm", Context.MODE_PRIVATE);
    private BackendServer backend;

    /** Points https://app.example at the backend stand-in (the factory can be set once per JVM). */
    @Before
    public void setUp() throws IOException {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        backend = new BackendServer();
        // Read on every connection, not when the factory is made, so each test reaches its own
        // server on its new port.
        System.setProperty("backend.port", String.valueOf(backend.port()));
        try {
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    return new URL("http", "127.0.0.1", Integer.getInteger("backend.port"), url.getFile())
                            .openConnection();
                }
            });
        } catch (Error alreadySet) {
        }
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private static String token() {
        // The token task returned here is already complete, so getResult needs no waiting.
        return FirebaseMessaging.getInstance().getToken().getResult();
    }

    @Test
    public void newTokenAtStartIsPostedWithAdIdAndAccepted() throws Exception {
        // Cleared so the token counts as new when the app starts.
        fcmPrefs.edit().clear().commit();
        app.getSharedPreferences("energin_adtrace", Context.MODE_PRIVATE).edit().putString("gps_adid", "ad-id").commit();
        restart(app);
        assertEquals(token(), fcmPrefs.getString("fcm_token", null));
        String expected = new JSONObject().put("token", token()).put("gpsadid", "ad-id").toString();
        // First waits for the backend to receive exactly this body, then for the app to clear the
        // pending flag after the 201 answer.
        await(() -> backend.registrations.contains(expected));
        await(() -> !fcmPrefs.getBoolean("fcm_token_pending", true));
    }

    @Test
    public void unchangedAcceptedTokenIsNotSentAgain() throws Exception {
        backend.stop(); // a send would leave the token pending
        fcmPrefs.edit().putString("fcm_token", token()).putBoolean("fcm_token_pending", false).commit();
        restart(app);
        assertFalse(fcmPrefs.getBoolean("fcm_token_pending", true));
    }

    @Test
    public void newTokenWhileBackendIsDownStaysPending() throws Exception {
        backend.stop();
        Robolectric.setupService(FcmService.class).onNewToken("new-token");
        Thread.sleep(1000); // the refused upload has ended by then
        assertEquals("new-token", fcmPrefs.getString("fcm_token", null));
        // A refused upload leaves the token stored but still marked pending.
        assertTrue(fcmPrefs.getBoolean("fcm_token_pending", false));
    }

    private List<Notification> deliver(Map<String, String> data, String title, String body) {
        Robolectric.setupService(FcmService.class).onMessageReceived(new RemoteMessage(data, title, body));
        // Returns every notification shown so far in the test, not only the one from this
        // delivery.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void dataMessageShowsNotificationThatOpensItsUrl() {
        // Data-only message, so the title, body and url keys alone must fill the notification.
        List<Notification> shown = deliver(Map.of("title", "T", "body", "B", "url", "https://app.example/orders/7"), null, null);
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        assertEquals("energin_fcm", notification.getChannelId());
        assertEquals("T", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("B", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(notification.getLargeIcon());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("https://app.example/orders/7", tap.getDataString());
        assertEquals(app.getPackageName(), tap.getPackage());
        // The tap intent stays inside this package and resolves to LauncherActivity, which opens
        // the url in the browser.
        assertEquals(LauncherActivity.class.getName(), app.getPackageManager().resolveActivity(tap, 0).activityInfo.name);
    }

    @Test
    public void notificationFieldsAndDefaultTitleFillGaps() {
        // The data title wins over the notification title. The missing body is taken from the
        // notification body, and the missing url falls back to the dashboard page.
        Notification shown = deliver(Map.of("title", "Data title"), "Title", "Body").get(0);
        assertEquals("Data title", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Body", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("https://app.example/dashboard", shadowOf(shown.contentIntent).getSavedIntent().getDataString());

        shown = deliver(Map.of("body", "Body"), null, null).get(0);
        // With no title anywhere, the default title resource is used.
        assertEquals(app.getString(R.string.default_notification_title), shown.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void messageWithoutBodyOrPermissionShowsNothing() {
        // A title with no body shows nothing.
        assertTrue(deliver(Map.of("title", "T"), "T", null).isEmpty());
        // With the permission denied, even a message that has a body shows nothing.
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertTrue(deliver(Map.of("body", "B"), null, null).isEmpty());
    }
}
