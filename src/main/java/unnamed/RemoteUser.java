/*
 * Wraps a MediaSessionManager.RemoteUserInfo, built either from a package name, pid and uid or
 * from an existing instance. Equality is delegated to the wrapped object.
 */
package unnamed;

import android.media.session.MediaSessionManager;

import java.util.Objects;

public final class RemoteUser {
    public final MediaSessionManager.RemoteUserInfo userInfo;

    public RemoteUser(String packageName, int pid, int uid) {
        super();
        this.userInfo = new MediaSessionManager.RemoteUserInfo(packageName, pid, uid);
    }

    public RemoteUser(MediaSessionManager.RemoteUserInfo userInfo) {
        super();
        this.userInfo = userInfo;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RemoteUser)) {
            return false;
        } else {
            return this.userInfo.equals(((RemoteUser) other).userInfo);
        }
    }

    @Override
    public final int hashCode() {
        // Objects.hash of one element is 31 plus that element's hash. The result differs from
        // userInfo.hashCode() but stays consistent with equals.
        return Objects.hash(this.userInfo);
    }
}
