package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.internal.GetServiceRequest;
import com.google.android.gms.common.internal.IGmsCallbacks;
import com.google.android.gms.common.internal.IGmsServiceBroker;

/**
 * Client-side binder proxy for the IGmsServiceBroker interface.
 */
public final class ServiceBrokerProxy implements IGmsServiceBroker {
    public final IBinder remote;

    public ServiceBrokerProxy(IBinder remoteIn) {
        this.remote = remoteIn;
    }

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }

    @Override
    public final void getService(IGmsCallbacks callback, GetServiceRequest request) throws RemoteException {
        GetServiceRequest getServiceRequest = request;
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.google.android.gms.common.internal.IGmsServiceBroker");
            obtain.writeStrongBinder(callback.asBinder());
            // A marker of 1 says a non-null parcelable follows, as the reader expects.
            obtain.writeInt(1);
            getServiceRequest.writeToParcel(obtain, 0);
            // The code must match what the remote side dispatches. Flags 0 make this a blocking
            // call that waits for the reply.
            this.remote.transact(46, obtain, obtain2, 0);
            // Rethrows an exception that was raised on the remote side.
            obtain2.readException();
        } finally {
            // Both parcels go back to the pool even when transact throws.
            obtain2.recycle();
            obtain.recycle();
        }
    }
}
