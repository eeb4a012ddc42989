package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Stands in for GooglePlayServicesUtilLight's package-private notification flag (R8-renamed) as
 * GoogleApiErrorHandler reads it: true while availability notifications stand cancelled;
 * GoogleApiAvailability.showErrorNotification clears it when it posts one.
 */
public final class BaseFlags {
    public static final AtomicBoolean flag = new AtomicBoolean();
}
