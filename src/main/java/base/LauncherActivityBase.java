package base;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Opens the web app in the browser and finishes.
 */
public class LauncherActivityBase extends Activity {

    /**
     * The link this activity was opened with, else the web app's start page.
     */
    protected Uri getLaunchUri() {
        Uri link = getIntent().getData();
        // A link the activity was opened with is used as given, whatever its host or path.
        return link != null ? link : Uri.parse("https://app.example/");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(Intent.ACTION_VIEW, getLaunchUri());
        // Only a browser answers, so the link does not come back to this activity.
        intent.setSelector(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_BROWSER));
        startActivity(intent);
        // Finishes at once, so leaving the browser does not return to an empty activity.
        finish();
    }
}
