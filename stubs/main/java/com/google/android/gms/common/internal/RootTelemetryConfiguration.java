// Stands in for Play services' RootTelemetryConfiguration (in play-services-basement from 18.0, not in the served 17.0.0), with what RootTelemetryConfigurationCreator builds it from.
package com.google.android.gms.common.internal;

public final class RootTelemetryConfiguration {
    public final int versionCode;
    public final int methodInvocationTelemetryEnabled;
    public final int accessor;
    public final boolean tracingEnabled;
    public final boolean methodTimingTelemetryEnabled;

    public RootTelemetryConfiguration(int versionCode, int methodInvocationTelemetryEnabled, int accessor,
            boolean tracingEnabled, boolean methodTimingTelemetryEnabled) {
        this.versionCode = versionCode;
        this.methodInvocationTelemetryEnabled = methodInvocationTelemetryEnabled;
        this.accessor = accessor;
        this.tracingEnabled = tracingEnabled;
        this.methodTimingTelemetryEnabled = methodTimingTelemetryEnabled;
    }
}
