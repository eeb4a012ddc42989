package unnamed;

import com.google.android.gms.common.GooglePlayServicesUtilLight;

/**
 * Stands in for Play services' client version constant (R8-renamed) as GoogleApiErrorHandler reads
 * it: the served GooglePlayServicesUtilLight.GOOGLE_PLAY_SERVICES_VERSION_CODE.
 */
public final class PlayServicesInfo {
    public static final int VERSION = GooglePlayServicesUtilLight.GOOGLE_PLAY_SERVICES_VERSION_CODE;
}
