package unnamed;

/**
 * Stands in for Play services' client-telemetry client builder (R8-renamed) as Api takes it: an
 * Api.AbstractClientBuilder whose subclass builds the telemetry client in buildClient.
 */
public abstract class TelemetryClientBuilder extends Api.AbstractClientBuilder<Api.Client, Api.ApiOptions> {
}
