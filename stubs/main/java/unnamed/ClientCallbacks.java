package unnamed;

import com.google.android.gms.common.internal.BaseGmsClient;

/**
 * Stands in for BaseGmsClient's ConnectionProgressReportCallbacks (R8-renamed) as Api.Client.connect
 * takes them: the served basement's interface, told the ConnectionResult of binding the service.
 */
public interface ClientCallbacks extends BaseGmsClient.ConnectionProgressReportCallbacks {
}
