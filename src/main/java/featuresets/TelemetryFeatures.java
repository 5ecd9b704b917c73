/*
 * Feature list holding client_telemetry at version 1.
 */
package featuresets;

import feature.Feature;

public final class TelemetryFeatures {
    public static final Feature[] required = {new Feature("client_telemetry", 1)};
}
