/*
 * Completion callback typed by a Result subtype; onComplete takes no arguments.
 */
package unnamed;

import com.google.android.gms.common.api.Result;

public interface ResultCallback<R extends Result> {
    void onComplete();
}
