package unnamed;

import com.google.android.gms.common.ConnectionResult;

/**
 * Stands in for the Play services listener (an obfuscated class no served package has) that
 * ConnectionFailureTask tells of a failed connection.
 */
public interface FailureListener {
    void onFailure(ConnectionResult result);
}
