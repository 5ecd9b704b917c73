/*
 * Handles the messaging token and incoming messages. New tokens are saved with a pending flag in
 * the same preference file Application reads, then posted as JSON along with the advertising ID
 * when it is known. The flag is cleared only after a 200 or 201 reply, so Application resends on
 * the next start. Each message with a body becomes a high-priority notification that opens a URL
 * inside this app.
 */
package ir.renmedor.app;

import android.Manifest;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.format.DateUtils;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import compat.NotificationChannels;

import java.util.Map;

import res.Bitmaps;
import res.Drawables;
import res.Strings;

public class FcmService extends FirebaseMessagingService {

    private static final String CHANNEL_ID = "energin_fcm";
    /**
     * Application opens the same preference file by its literal name, so the two must stay equal.
     */
    private static final String FCM_PREFS = "energin_fcm";

    @Override
    public void onNewToken(String token) {
        // Saves before sending, so a send skipped for lack of network or one that fails can be
        // retried later.
        getSharedPreferences(FCM_PREFS, MODE_PRIVATE)
                .edit()
                .putString("fcm_token", token)
                .putBoolean("fcm_token_pending", true)
                .apply();
        sendTokenToServer(getApplicationContext(), token);
    }

    /**
     * Returns silently on a null token or no network and leaves the pending flag as it is. The
     * request runs on a new thread because callers include Application.onCreate on the main
     * thread.
     */
    static void sendTokenToServer(Context context, String token) {
        if (token == null) return;
        if (!isNetworkConnected(context)) return;
        new Thread(() -> {
            try {
                org.json.JSONObject body = new org.json.JSONObject();
                body.put("token", token);
                // Blocks this worker for up to 3000 ms; when no ID arrives, the body holds only
                // the token.
                String gpsAdId = Application.waitForGpsAdId(3000);
                if (gpsAdId != null) body.put("gpsadid", gpsAdId);
                byte[] postData = body.toString().getBytes("UTF-8");
                java.net.HttpURLConnection conn = (java.net.HttpURLConnection)
                        new java.net.URL("https://app.example/api/push/fcm/register").openConnection();
                conn.setRequestMethod("POST");
                conn.setConnectTimeout(8000);
                conn.setReadTimeout(8000);
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setDoOutput(true);
                // Uses the UTF-8 byte count, not the character count, so non-ASCII characters
                // cannot make the declared length wrong.
                conn.setFixedLengthStreamingMode(postData.length);
                int status;
                try {
                    try (java.io.OutputStream os = conn.getOutputStream()) {
                        os.write(postData);
                    }
                    status = conn.getResponseCode();
                } finally {
                    // Disconnects even when writing or reading the status throws.
                    conn.disconnect();
                }
                // Any other status, or any exception, leaves the token pending.
                if (status == 200 || status == 201) {
                    context.getSharedPreferences(FCM_PREFS, MODE_PRIVATE)
                            .edit()
                            .putBoolean("fcm_token_pending", false)
                            .apply();
                }
            } catch (Exception ignored) {
            }
        }).start();
    }

    /**
     * Returns false when there is no connectivity manager or no active network.
     */
    static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        RemoteMessage.Notification notification = message.getNotification();

        String title = notification != null ? notification.getTitle() : null;
        String body = notification != null ? notification.getBody() : null;

        // Data payload values replace notification fields with the same key, so data-only messages
        // work too.
        Map<String, String> data = message.getData();
        if (data.containsKey("title")) title = data.get("title");
        if (data.containsKey("body")) body = data.get("body");
        // Links default to the dashboard URL when the data payload has no url.
        String url = data.containsKey("url") ? data.get("url") : "https://app.example/dashboard";

        if (title == null) title = getString(Strings.defaultNotificationTitle);
        // A missing title gets the resource default, but a missing or empty body drops the
        // message.
        if (body == null || body.isEmpty()) return;

        showNotification(title, body, url);
    }

    private void showNotification(String title, String body, String url) {
        // From Android 13 posting needs the runtime permission; without it the message is dropped
        // without any signal.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) return;
        }

        ensureNotificationChannel(this);

        // One notification id per day
        int notificationId = (int) (System.currentTimeMillis() / DateUtils.DAY_IN_MILLIS);

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Limits the view intent to activities of this package, so the URL opens in the app rather
        // than another handler.
        intent.setPackage(getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The request code matches the notification id, so FLAG_UPDATE_CURRENT makes a later
        // message on the same day update the earlier pending intent with its URL. FLAG_IMMUTABLE
        // is required from Android 12.
        PendingIntent pending = PendingIntent.getActivity(this, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), Bitmaps.notificationLargeIcon);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(Drawables.notificationIcon)
                .setLargeIcon(largeIcon)
                .setContentTitle(title)
                .setContentText(body)
                .setContentIntent(pending)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE);

        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (nm != null) nm.notify(notificationId, builder.build());
    }

    static void ensureNotificationChannel(Context context) {
        // Channels exist only from Android 8. An existing channel is left as it is, so later
        // changes to its name or importance here do not reach installed apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
            if (nm != null && nm.getNotificationChannel(CHANNEL_ID) == null) {
                nm.createNotificationChannel(NotificationChannels.create(
                        CHANNEL_ID,
                        "\u0627\u0639\u0644\u0627\u0646\u200c\u0647\u0627\u06cc \u0646\u0645\u0648\u0646\u0647",
                        NotificationManager.IMPORTANCE_HIGH));
            }
        }
    }
}
