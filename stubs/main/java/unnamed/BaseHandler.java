package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * Stands in for Play services' internal Handler base (R8-renamed) as GoogleApiErrorHandler extends
 * it: a Handler on the given looper.
 */
public class BaseHandler extends Handler {
    public BaseHandler(Looper looper) {
        super(looper);
    }
}
