package res;

import app.resources.ResourceIds;

/**
 * Holds resource ids taken from ResourceIds rather than from R.
 */
public final class Drawables {
    /** R.drawable.notification_icon, pinned by public.xml. */
    public static final int notificationIcon = ResourceIds.notificationIcon;
}
