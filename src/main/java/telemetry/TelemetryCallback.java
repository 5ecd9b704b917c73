/*
 * Casts both arguments, hands the stored registry to the client's service and completes the source
 * with null. An argument of the wrong type throws ClassCastException before anything is sent or
 * completed.
 */
package telemetry;

import api.ClientCall;

import clientbase.TelemetryRegistry;

import tasks.CompletionSource;

/**
 * Sends the registry to the telemetry service and completes the source.
 */
public final class TelemetryCallback implements ClientCall {

    public final TelemetryRegistry registry;

    public TelemetryCallback(TelemetryRegistry registry) {
        this.registry = registry;
    }

    @Override
    public final void accept(Object clientObject, Object sourceObject) {
        TelemetryClient client = (TelemetryClient)clientObject;
        CompletionSource completionSource = (CompletionSource)sourceObject;
        ((TelemetryService)client.getService())
                .send(registry);
        completionSource.complete(null);
    }
}
