package unnamed;

import com.google.android.gms.dynamic.IObjectWrapper;

/**
 * Stands in for Play services' local IObjectWrapper binder (R8-renamed) as SignInButtonCreatorProxy
 * sends it: the served IObjectWrapper.Stub, so a same-process queryLocalInterface finds this object.
 */
public class ObjectWrapperBinder extends IObjectWrapper.Stub implements ObjectWrapper {
}
