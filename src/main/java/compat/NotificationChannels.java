/*
 * Creates a platform NotificationChannel with the given id, name and importance.
 */
package compat;

import android.app.NotificationChannel;

public final class NotificationChannels {

    public static NotificationChannel create(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
