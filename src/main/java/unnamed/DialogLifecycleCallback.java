/*
 * Abstract base for a lifecycle callback tied to a LifecycleFragment that also listens for dialog
 * cancellation; subclasses supply handleConnectionFailure, given a ConnectionResult and an int.
 */
package unnamed;

import android.content.DialogInterface;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.internal.LifecycleCallback;
import com.google.android.gms.common.api.internal.LifecycleFragment;

public abstract class DialogLifecycleCallback extends LifecycleCallback implements DialogInterface.OnCancelListener {
    public DialogLifecycleCallback(LifecycleFragment fragment) {
        super(fragment);
    }
    public abstract void handleConnectionFailure(ConnectionResult connectionResult, int i);
}
