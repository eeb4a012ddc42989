package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;

import com.google.android.gms.common.internal.IGmsServiceBroker;

public final class GmsServiceConnection implements ServiceConnection {
    public final BaseClient connection;
    public final int clientId;

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        BaseClient baseClient;
        int i;
        // A null binder counts as a failed bind: message 5 if the state read was 3, otherwise 4,
        // both carrying the retry count and 16.
        if (iBinder == null) {
            BaseClient baseClient3 = this.connection;
            // The state is read under stateLock, but the lock is released before acting on it.
            synchronized (baseClient3.stateLock) {
                i = baseClient3.state;
            }
            if (i == 3) {
                BaseClient baseClient4 = this.connection;
                baseClient4.reconnecting = true;
                baseClient = baseClient4;
                i = 5;
            } else {
                baseClient = this.connection;
                i = 4;
            }
            Handler handler = baseClient.handler;
            handler.sendMessage(handler.obtainMessage(i, baseClient.retryCount.get(), 16));
            return;
        }
        BaseClient baseClient5 = this.connection;
        // The service field is written under serviceLock, the same lock onServiceDisconnected
        // takes to clear it.
        synchronized (baseClient5.serviceLock) {
            BaseClient baseClient6 = this.connection;
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.common.internal.IGmsServiceBroker");
            // An in-process broker is used directly; any other binder is wrapped in a proxy.
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IGmsServiceBroker)) {
                baseClient6.service = new ServiceBrokerProxy(iBinder);
            } else {
                baseClient6.service = (IGmsServiceBroker) queryLocalInterface;
            }
        }
        BaseClient baseClient7 = this.connection;
        int i2 = this.clientId;
        Handler handler2 = baseClient7.handler;
        // Posted only after the service field is set, so the handler sees the connected service.
        handler2.sendMessage(handler2.obtainMessage(7, i2, -1, new ClientTask(baseClient7, 0)));
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName componentName) {
        BaseClient baseClient = this.connection;
        synchronized (baseClient.serviceLock) {
            BaseClient baseClient2 = this.connection;
            // Cleared before message 6 is posted, so the handler never sees the lost service.
            baseClient2.service = null;
        }
        Handler handler = baseClient.handler;
        handler.sendMessage(handler.obtainMessage(6, this.clientId, 1));
    }

    public GmsServiceConnection(BaseClient baseClient, int i) {
        this.connection = baseClient;
        this.clientId = i;
    }
}
