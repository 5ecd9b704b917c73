/*
 * Exposes the large notification icon's resource id under a fixed name.
 */
package res;

import app.resources.ResourceIds;

public final class Bitmaps {
    /** R.drawable.notification_large_icon, pinned by public.xml. */
    public static final int notificationLargeIcon = ResourceIds.notificationLargeIcon;
}
