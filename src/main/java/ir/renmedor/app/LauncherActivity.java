/*
 * Adds an install source, a fixed version and, when it arrives within two seconds, the advertising
 * ID to the base launch URI. On API 27 and above it requests user portrait orientation and leaves
 * orientation unspecified below that.
 */
package ir.renmedor.app;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import base.LauncherActivityBase;

public class LauncherActivity extends LauncherActivityBase {

    @Override
    protected Uri getLaunchUri() {
        Uri uri = super.getLaunchUri();
        // Blocks launch for up to 2000 ms when the ID is not yet known.
        String gpsAdId = Application.waitForGpsAdId(2000);
        Uri.Builder builder = uri.buildUpon()
                .appendQueryParameter("install_source", "direct")
                .appendQueryParameter("app_version", "1.1.1");
        if (gpsAdId != null)
            builder.appendQueryParameter("gps_ad_id", gpsAdId);
        return builder.build();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

    }

}
