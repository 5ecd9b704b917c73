/*
 * Keeps one advertising ID per process, shared through a static field and a one-shot latch, and
 * registers the messaging token at startup. At creation a cached ID from preferences releases the
 * latch at once. Without one, the ID comes from a direct binding to the Play services advertising
 * ID service on Android 10 and above, and from the AdTrace SDK below that or when binding fails.
 * Any thread can call waitForGpsAdId to block until the lookup ends or its timeout passes. Token
 * registration is handed to FcmService.
 */
package ir.renmedor.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Parcel;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;

import io.adtrace.sdk.AdTrace;
import io.adtrace.sdk.AdTraceConfig;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class Application extends android.app.Application {

    /**
     * Volatile, so a value written by the binder worker or the AdTrace callback is seen by waiting
     * threads without a lock.
     */
    private static volatile String gpsAdId;
    /**
     * Counts down once, whether the lookup succeeded or not; any later countDown calls have no
     * effect, so each path can release it without checking.
     */
    private static final CountDownLatch adIdLatch = new CountDownLatch(1);

    /**
     * Returns at once when the ID is known. Otherwise it blocks the caller for up to timeoutMs and
     * returns null on timeout, on interruption, or when the lookup ended without an ID.
     */
    public static String waitForGpsAdId(long timeoutMs) {
        if (gpsAdId != null)
            return gpsAdId;
        try {
            adIdLatch.await(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException ignored) {
        }
        // Reads the field again because another thread may have set it during the wait.
        return gpsAdId;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Pre-load the cached GAID so it is available without any IPC
        SharedPreferences prefs = getSharedPreferences("energin_adtrace", MODE_PRIVATE);
        String cached = prefs.getString("gps_adid", null);
        if (cached != null) {
            gpsAdId = cached;
            adIdLatch.countDown();
        }
        AdTraceConfig config = new AdTraceConfig(this, "YOUR_ADTRACE_APP_TOKEN", "production");
        AdTrace.onCreate(config);
        // A cached ID is reused as is, and no fresh lookup runs while one exists.
        if (gpsAdId == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Query the advertising ID service directly through a service binding
                bindAdIdService();
            } else {
                fetchAdIdFromAdTrace();
            }
        }

        registerFcmToken();
    }

    private void bindAdIdService() {
        // Binding callbacks run on this dedicated thread, so onServiceConnected can fire while the
        // worker below blocks on the connected latch.
        HandlerThread thread = new HandlerThread("gaid-callback");
        thread.start();
        Handler callbackHandler = new Handler(thread.getLooper());
        CountDownLatch connected = new CountDownLatch(1);
        // One-element array so the anonymous connection can pass the binder out, since captured
        // locals must be effectively final.
        IBinder[] holder = new IBinder[1];

        ServiceConnection conn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName n, IBinder b) {
                holder[0] = b;
                connected.countDown();
            }

            @Override
            public void onServiceDisconnected(ComponentName n) {
            }
        };

        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        try {
            // The four-argument bindService that takes an Executor exists from API 29, which
            // matches the Android 10 check in onCreate. A false result means nothing was bound, so
            // the thread is stopped and the SDK path is tried.
            if (!bindService(intent, Context.BIND_AUTO_CREATE, callbackHandler::post, conn)) {
                thread.quitSafely();
                fetchAdIdFromAdTrace();
                return;
            }
        } catch (Exception e) {
            thread.quitSafely();
            fetchAdIdFromAdTrace();
            return;
        }

        new Thread(() -> {
            try {
                // After three seconds without a connection nothing is stored, but the finally
                // block still releases waiters.
                if (connected.await(3, TimeUnit.SECONDS)) {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        // The first transaction returns the advertising ID as a string
                        data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                        holder[0].transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
                        // Rethrows any exception the remote side wrote into the reply; it is
                        // caught below and the ID stays unset.
                        reply.readException();
                        String adId = reply.readString();
                        if (adId != null)
                            storeGpsAdId(adId);
                    } finally {
                        data.recycle();
                        reply.recycle();
                    }
                }
            } catch (Exception ignored) {
            } finally {
                // Runs on every outcome: it frees waiters, drops the binding and stops the
                // callback thread.
                adIdLatch.countDown();
                try {
                    unbindService(conn);
                } catch (Exception ignored) {
                }
                thread.quitSafely();
            }
        }).start();
    }

    private void fetchAdIdFromAdTrace() {
        // A null ID leaves the field unset but still releases the latch, so waiters return null
        // instead of waiting out their timeout.
        AdTrace.getGoogleAdId(this, adId -> {
            if (adId != null) {
                storeGpsAdId(adId);
            }
            adIdLatch.countDown();
        });
    }

    /**
     * Wrapped in a catch-all so a failure here cannot stop application startup.
     */
    private void registerFcmToken() {
        try {
            FcmService.ensureNotificationChannel(this);

            // Resend a stored token that is still waiting for registration
            SharedPreferences prefs = getSharedPreferences("energin_fcm", MODE_PRIVATE);
            String pending = prefs.getString("fcm_token", null);
            boolean needsRegistration = prefs.getBoolean("fcm_token_pending", false);
            // Resends only when a token exists and its pending flag is still set. FcmService
            // clears the flag after a 200 or 201 reply.
            if (pending != null && needsRegistration) {
                FcmService.sendTokenToServer(this, pending);
            }

            // Fetch the current token and register it when it changed or is still pending
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(task -> {
                        if (!task.isSuccessful() || task.getResult() == null) {
                            Log.w("FCM_TOKEN", "getToken failed", task.getException());
                            return;
                        }
                        String token = task.getResult();
                        Log.d("FCM_TOKEN", "getToken: received");
                        SharedPreferences p = getSharedPreferences("energin_fcm", MODE_PRIVATE);
                        // Example: stored "A" with pending false and fetched "A" does nothing.
                        // Fetched "B", or any token while pending is true, is stored with pending
                        // true before sending, so a failed send is retried at the next start.
                        if (!token.equals(p.getString("fcm_token", null)) || p.getBoolean("fcm_token_pending", false)) {
                            p.edit()
                                    .putString("fcm_token", token)
                                    .putBoolean("fcm_token_pending", true)
                                    .apply();
                            FcmService.sendTokenToServer(this, token);
                        }
                    });
        } catch (Exception ignored) {
        }
    }

    /**
     * Sets the in-memory value first, so waiters that wake right after see it; apply writes the
     * preference asynchronously.
     */
    private void storeGpsAdId(String adId) {
        gpsAdId = adId;
        getSharedPreferences("energin_adtrace", MODE_PRIVATE)
                .edit()
                .putString("gps_adid", adId)
                .apply();
    }
}
