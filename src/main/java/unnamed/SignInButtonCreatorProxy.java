/*
 * Sends transaction 2 to the remote binder with a wrapped object and a zax value, then turns the
 * binder in the reply into an ObjectWrapper. That wrapper is the local object inside the same
 * process and a proxy otherwise.
 */
package unnamed;

import android.os.Build;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.internal.zax;

public final class SignInButtonCreatorProxy extends BaseProxy {
    public final ObjectWrapper createSignInButton(ObjectWrapperBinder objectWrapperBinder, zax buttonConfig) throws RemoteException {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(this.descriptor);
        int level = Build.VERSION.SDK_INT;
        data.writeStrongBinder(objectWrapperBinder);
        // The 1 marks that a parcelable follows, as an AIDL reader expects before unparcelling it.
        data.writeInt(1);
        buttonConfig.writeToParcel(data, 0);
        Parcel reply = Parcel.obtain();
        try {
            // Flags 0 makes the call wait for a reply, and readException rethrows an exception
            // sent back by the remote.
            this.remote.transact(2, data, reply, 0);
            reply.readException();
        } catch (RuntimeException e) {
            // On a runtime failure the reply is recycled before rethrowing, while data is recycled
            // in finally in every case.
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
        ObjectWrapper unwrap = null;
        IBinder readStrongBinder = reply.readStrongBinder();
        int marker = ObjectWrapper.Stub.marker;

        // A null binder in the reply gives a null result.
        if (readStrongBinder != null) {
            IInterface queryLocalInterface = readStrongBinder.queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper");
            if (queryLocalInterface instanceof ObjectWrapper) {

                unwrap = (ObjectWrapper) queryLocalInterface;
            } else {
                unwrap = new ObjectWrapperProxy(readStrongBinder);
            }
        }
        reply.recycle();
        return unwrap;
    }

    public SignInButtonCreatorProxy(IBinder remote) {
        super(remote, "com.google.android.gms.common.internal.ISignInButtonCreator");
    }
}
