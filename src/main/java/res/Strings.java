/*
 * Exposes the default notification title's string resource id.
 */
package res;

import ir.renmedor.app.R;

public final class Strings {
    public static final int defaultNotificationTitle = R.string.default_notification_title;
}
