package unnamed;

import android.os.IBinder;

/**
 * Stands in for Play services' binder proxy base (R8-renamed) as SignInButtonCreatorProxy extends
 * it: a RemoteBinder (the remote binder and its interface descriptor) that also names the binder
 * remote, as the proxies' transactions call it.
 */
public class BaseProxy extends RemoteBinder {
    public final IBinder remote;

    public BaseProxy(IBinder remote, String descriptor) {
        super(remote, descriptor);
        this.remote = remote;
    }
}
