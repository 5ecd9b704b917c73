package telemetry;

public final class TelemetryConstants {
    /** Not final, so not a compile-time constant: reading it initializes this class. */
    public static int initMarker = 1;
}
