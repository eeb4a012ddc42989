/*
 * Wraps a binder and its interface descriptor so they can serve as an IInterface; asBinder returns
 * the binder given.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;

public class RemoteBinder implements IInterface
{
    public final IBinder binder;
    public final String descriptor;

    public RemoteBinder(final IBinder binder, final String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    @Override
    public final IBinder asBinder() {
        return this.binder;
    }
}
