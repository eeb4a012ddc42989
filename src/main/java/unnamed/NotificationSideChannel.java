/*
 * Defines a Binder interface whose one declared call is cancel, with a Stub that receives
 * transactions and a Proxy that sends them. Stub.onTransact checks the interface token, then
 * decodes codes 1, 2 and 3. Codes 1 and 3 check the caller's permission and call the service under
 * this process's identity, and code 2 passes to cancel. Proxy.cancel writes the arguments in the
 * order code 2 reads them and sends the call one-way.
 */
package unnamed;

import android.app.Notification;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import unnamed.NotificationCompatSideChannelService.NotificationSideChannelStub;


public interface NotificationSideChannel extends IInterface {
    void cancel(int id, String packageName, String tag) throws RemoteException;

    abstract class Stub extends Binder implements NotificationSideChannel {
        public static final int NO_FLAGS;

        static {
            NO_FLAGS = 0;
        }

        @Override
        public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes 1 to 3 are calls; INTERFACE_TRANSACTION is Binder's interface-descriptor query,
            // which returns the name.
            String descriptor = "android.support.v4.app.INotificationSideChannel";
            if (code != 1) {
                if (code != 2) {
                    if (code != 3) {
                        if (code != IBinder.INTERFACE_TRANSACTION) {
                            return super.onTransact(code, data, reply, flags);
                        }
                        reply.writeString(descriptor);
                        return true;
                    }
                    // enforceInterface throws SecurityException if the parcel does not start with
                    // this descriptor token.
                    data.enforceInterface(descriptor);
                    String packageName = data.readString();
                    // The cast requires every Stub in use to be a NotificationSideChannelStub.
                    NotificationSideChannelStub stub = (NotificationSideChannelStub) this;
                    stub.service.checkPermission(Binder.getCallingUid(), packageName);
                    // Clearing the calling identity makes the service call run as this process,
                    // and the finally block restores it even if the call throws.
                    long identity = Binder.clearCallingIdentity();
                    try {
                        stub.service.cancelAllForCaller();
                    } finally {
                        Binder.restoreCallingIdentity(identity);
                    }
                    return true;
                }
                data.enforceInterface(descriptor);
                // Reads package name, id and tag in the same order Proxy.cancel writes them, so a
                // change on one side must be matched on the other.
                String packageName = data.readString();
                int id = data.readInt();
                String tag = data.readString();
                ((NotificationSideChannelStub) this).cancel(id, packageName, tag);
                return true;
            }
            data.enforceInterface(descriptor);
            String packageName = data.readString();
            // An int and a string are read only to move past them; a nonzero flag after them means
            // a Notification follows.
            data.readInt();
            data.readString();
            if (data.readInt() != 0) {
                Notification notification = Notification.CREATOR.createFromParcel(data);
            }
            NotificationSideChannelStub stub = (NotificationSideChannelStub) this;
            stub.service.checkPermission(Binder.getCallingUid(), packageName);
            long identity = Binder.clearCallingIdentity();
            try {
                stub.service.notifyForCaller();
            } finally {
                Binder.restoreCallingIdentity(identity);
            }
            return true;
        }

        /**
         * attachInterface lets queryLocalInterface with this descriptor return this object inside
         * the same process.
         */
        public Stub() {
            attachInterface(this, "android.support.v4.app.INotificationSideChannel");
        }

        @Override
        public final IBinder asBinder() {
            return this;
        }

        public static final class Proxy implements NotificationSideChannel {
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }

            @Override
            public final void cancel(int id,
                                                String packageName, String tag) throws RemoteException {
                Parcel obtain = Parcel.obtain();

                try {
                    // The token must match what enforceInterface checks on the receiving side.
                    obtain.writeInterfaceToken("android.support.v4.app.INotificationSideChannel");
                    obtain.writeString(packageName);
                    obtain.writeInt(id);
                    obtain.writeString(tag);
                    // FLAG_ONEWAY: there is no reply parcel and the call does not wait for the
                    // remote.
                    if (!this.remote.transact(2, obtain, null, IBinder.FLAG_ONEWAY)) {
                        int noFlags = Stub.NO_FLAGS;
                    }
                } finally {
                    // Recycling in finally returns the parcel to the pool even if transact throws.
                    obtain.recycle();
                }
            }
        }
    }
}
