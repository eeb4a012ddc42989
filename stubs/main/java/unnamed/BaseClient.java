package unnamed;

import android.os.Handler;

import com.google.android.gms.common.internal.IGmsServiceBroker;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stands in for Play services' BaseGmsClient (R8-renamed; its fields are not public in the served
 * basement 17.0.0) as GmsServiceConnection uses it: the connection state and the bound service
 * broker, each guarded by its own lock, the retry count, and the handler that takes the connection
 * messages.
 */
public class BaseClient {
    public final Object stateLock = new Object();
    public final Object serviceLock = new Object();
    public final AtomicInteger retryCount = new AtomicInteger();
    public final Handler handler;
    public int state;
    public boolean reconnecting;
    public IGmsServiceBroker service;

    public BaseClient(Handler handler) {
        this.handler = handler;
    }

    /** The callbacks Api.Client.checkAvailability reports to. */
    public interface ConnectionCallbacks {
    }
}
