/*
 * A plain Handler bound to the looper given at construction.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

public final class MainHandler extends Handler
{
    public MainHandler(final Looper looper) {
        super(looper);
    }
}
