/*
 * Bridges Android service binding to a BaseClient by turning each bind callback into a message on
 * the client's handler. On connect it stores a service broker in the client under serviceLock and
 * posts message 7 with a ClientTask carrying SUCCESS. On disconnect it clears the broker under the
 * same lock and posts message 6. Messages 7 and 6 carry clientId as their first argument.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.IGmsServiceBroker;

public final class GmsServiceConnection implements ServiceConnection {
    public final BaseClient connection;
    public final int clientId;

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        BaseClient baseClient;
        int i;
        // A null binder counts as a failed bind: message 5 if the state read was 3, otherwise 4,
        // both carrying the retry count and API_UNAVAILABLE.
        if (iBinder == null) {
            synchronized (this.connection.stateLock) {
                i = this.connection.state;
            }
            // The state is copied under stateLock but tested outside it, so it may change between
            // the read and the posting of the message.
            if (i == 3) {
                baseClient = this.connection;
                baseClient.reconnecting = true;
                i = 5;
            } else {
                baseClient = this.connection;
                i = 4;
            }
            Handler handler = baseClient.handler;
            handler.sendMessage(handler.obtainMessage(i, baseClient.retryCount.get(), ConnectionResult.API_UNAVAILABLE));
            return;
        }
        synchronized (this.connection.serviceLock) {
            // A binder in the same process yields the local IGmsServiceBroker directly, and any
            // other binder is wrapped in a ServiceBrokerProxy, so service is non-null after this
            // block.
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.common.internal.IGmsServiceBroker");
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IGmsServiceBroker)) {
                this.connection.service = new ServiceBrokerProxy(iBinder);
            } else {
                this.connection.service = (IGmsServiceBroker) queryLocalInterface;
            }
        }
        Handler handler = this.connection.handler;
        handler.sendMessage(handler.obtainMessage(7, this.clientId, -1, new ClientTask(this.connection, ConnectionResult.SUCCESS)));
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName componentName) {
        BaseClient baseClient = this.connection;
        // Because service is cleared under serviceLock before message 6 is posted, code that reads
        // service under the lock already sees null by the time the disconnect is handled; arg2 is
        // 1.
        synchronized (baseClient.serviceLock) {
            baseClient.service = null;
        }
        Handler handler = baseClient.handler;
        handler.sendMessage(handler.obtainMessage(6, this.clientId, 1));
    }

    public GmsServiceConnection(BaseClient baseClient, int clientId) {
        this.connection = baseClient;
        this.clientId = clientId;
    }
}
