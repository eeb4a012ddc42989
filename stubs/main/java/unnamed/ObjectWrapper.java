package unnamed;

import com.google.android.gms.dynamic.IObjectWrapper;

/**
 * Stands in for Play services' IObjectWrapper (R8-renamed) as SignInButtonCreatorProxy uses it: the
 * served basement's IObjectWrapper, the binder interface a remote creator returns its view through.
 */
public interface ObjectWrapper extends IObjectWrapper {
    /** The stub class, whose marker the proxy reads only to load it before it unwraps a reply. */
    final class Stub {
        public static int marker;
    }
}
