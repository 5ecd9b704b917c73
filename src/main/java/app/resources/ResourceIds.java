package app.resources;

// Raw Android resource IDs.
public abstract class ResourceIds
{
  /**
   * Both IDs share package and type bytes, differing only in entry.
   */
  public static int notificationIcon      = 0x7F0E0048;
  public static int notificationLargeIcon = 0x7F0E0049;
}
