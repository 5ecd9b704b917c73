/*
 * Robolectric tests of TelemetryClient's connection and of TelemetryCallback sending a registry.
 * connect() makes the telemetry service bindable for the client's start action in the Play
 * Services package, calls client.connect() and idles the main looper so the posted onConnected
 * runs. The client's callbacks record "connected" or "failed <code>" in events, and each test
 * checks that list in order.
 */
package telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import api.ConnectionFailedListener;

import clientbase.ClientConfig;
import clientbase.ClientOptions;
import clientbase.TelemetryRegistry;

import gms.ClientTelemetryService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tasks.CompletionSource;

@RunWith(RobolectricTestRunner.class)
public class TelemetryTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    private final TelemetryClient client = new TelemetryClient(app, Looper.getMainLooper(), new ClientConfig(),
            new ClientOptions(new Bundle()), hint -> events.add("connected"), code -> events.add("failed " + code));

    private final ClientTelemetryService service = new ClientTelemetryService();

    private void installPlayServices(long versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.google.android.gms";
        // The value fits in an int, so the int versionCode the client reads equals it.
        info.setLongVersionCode(versionCode);
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Connects the client with the telemetry stand-in ready to be bound. */
    private void connect() {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.google.android.gms.common.telemetry.service.START").setPackage("com.google.android.gms"),
                new ComponentName("com.google.android.gms", "ClientTelemetryService"), service);
        client.connect();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void connectedClientSendsRegistryAndCompletesSource() {
        // This value connects while 203399999 in the other test is refused, so the client's
        // minimum is exactly 203400000.
        installPlayServices(203400000);
        connect();
        assertEquals(List.of("connected"), events);

        CompletionSource<Void> source = new CompletionSource<>();
        // accept sends the registry through the connected client's service. The service records
        // what it received, and the source's task is completed.
        new TelemetryCallback(new TelemetryRegistry(3, List.of("a", "b"))).accept(client, source);
        assertEquals(1, service.received.size());
        assertEquals(3, service.received.get(0).version);
        assertEquals(List.of("a", "b"), service.received.get(0).entries);
        assertTrue(source.getTask().isSuccessful());
    }

    @Test
    public void missingOrOldPlayServicesFailsWithoutBinding() {
        // Play Services is not installed yet, so the package lookup fails with SERVICE_MISSING.
        connect();
        installPlayServices(203399999);
        // Now one below the minimum, which gives SERVICE_VERSION_UPDATE_REQUIRED.
        connect();
        // Nothing was bound, so the stand-in never connected.
        assertEquals(List.of("failed " + ConnectionFailedListener.SERVICE_MISSING,
                "failed " + ConnectionFailedListener.SERVICE_VERSION_UPDATE_REQUIRED), events);
    }
}
