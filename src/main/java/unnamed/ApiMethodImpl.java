/*
 * Base for a queued API call: subclasses run it in doExecute against an ApiClient and report
 * failures through the abstract setters, while statusCode keeps the constructor's code.
 */
package unnamed;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

public abstract class ApiMethodImpl {

    public final int statusCode;

    public static Status statusFromException(RemoteException e) {
        String simpleName = e.getClass().getSimpleName();
        String localizedMessage = e.getLocalizedMessage();
        // Status code 19 with the text "ExceptionClass: message", for example
        // "DeadObjectException: null" when the exception has no message.
        return new Status(
                19,
                simpleName + ": " + localizedMessage);
    }

    public ApiMethodImpl(int serviceCode) {
        statusCode = serviceCode;
    }

    public abstract void setFailedResult(Status r);

    public abstract void setFailedException(RuntimeException e);

    public abstract void doExecute(ApiClient api)
            throws DeadObjectException;

    public abstract void notifyListener(
            ResultHolder holder,
            boolean flag);
}
