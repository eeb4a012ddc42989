package unnamed;

import android.os.Build;

/**
 * Stands in for Play services' platform-version holder (R8-renamed) as SignInButtonCreatorProxy reads
 * it: the device's API level.
 */
public final class Versions {
    public static final int level = Build.VERSION.SDK_INT;
}
