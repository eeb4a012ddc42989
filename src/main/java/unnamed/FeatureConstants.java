package unnamed;

import com.google.android.gms.common.Feature;

public final class FeatureConstants {
    public static final Feature feature = new Feature();
    /**
     * Single-element array holding the one shared Feature instance.
     */
    public static final Feature[] features = {FeatureConstants.feature};
}
