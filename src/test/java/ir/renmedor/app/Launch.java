package ir.renmedor.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: `mvn -q test -Dtest=Launch`. Robolectric creates the app from its manifest; this
 * starts what answers the launcher and prints what it opened in the browser.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Limited to this package, so only the app's own launcher activity resolves.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ActivityInfo info = app.getPackageManager().resolveActivity(launcher, 0).activityInfo;
        // Set explicitly, so the intent names exactly the resolved class.
        launcher.setClassName(info.packageName, info.name);
        Activity activity = Robolectric.buildActivity(
                Class.forName(info.name).asSubclass(Activity.class), launcher).setup().get();
        // getNextStartedActivity is null if nothing was started, and getData would then throw.
        System.out.println("Opened in the browser: " + shadowOf(app).getNextStartedActivity().getData());
        System.out.println("Requested orientation: " + activity.getRequestedOrientation());
    }
}
