package unnamed;

import android.os.IBinder;

/**
 * Stands in for IObjectWrapper's binder proxy (R8-renamed) as SignInButtonCreatorProxy builds it: a
 * remote IObjectWrapper binder wrapped under its descriptor.
 */
public final class ObjectWrapperProxy extends BaseProxy implements ObjectWrapper {
    public ObjectWrapperProxy(IBinder remote) {
        super(remote, "com.google.android.gms.dynamic.IObjectWrapper");
    }
}
