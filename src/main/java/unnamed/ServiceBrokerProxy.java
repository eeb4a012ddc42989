/*
 * Binder client for IGmsServiceBroker: getService writes the callback binder and the request into
 * a parcel and makes a blocking transaction on the remote binder.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.internal.GetServiceRequest;
import com.google.android.gms.common.internal.IGmsCallbacks;
import com.google.android.gms.common.internal.IGmsServiceBroker;

public final class ServiceBrokerProxy implements IGmsServiceBroker {
    public final IBinder remote;

    public ServiceBrokerProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }

    @Override
    public final void getService(IGmsCallbacks callback, GetServiceRequest request) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The interface token lets the receiving side check that the caller targets this
            // descriptor.
            data.writeInterfaceToken("com.google.android.gms.common.internal.IGmsServiceBroker");
            data.writeStrongBinder(callback.asBinder());
            // The 1 marks a non-null parcelable that follows inline, as in standard AIDL
            // marshalling.
            data.writeInt(1);
            request.writeToParcel(data, 0);
            // Flags 0 make a blocking call that waits for the reply.
            this.remote.transact(46, data, reply, 0);
            // Rethrows any exception the remote side wrote into the reply.
            reply.readException();
        } finally {
            // Both parcels go back to the pool whether or not the transaction throws.
            reply.recycle();
            data.recycle();
        }
    }
}
