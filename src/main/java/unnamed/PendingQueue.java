/*
 * Drains queued PendingItems into a LifecycleDelegate, one at a time. mIsProcessing lets only one
 * caller drain at a time, and other callers return at once. Items added meanwhile are picked up by
 * the loop that is already running.
 */
package unnamed;

import java.util.ArrayDeque;

import javax.annotation.concurrent.GuardedBy;
import com.google.android.gms.dynamic.LifecycleDelegate;

public final class PendingQueue {
    public final Object mLock = new Object();
    @GuardedBy("mLock")
    public ArrayDeque mPendingOperations;
    @GuardedBy("mLock")
    public boolean mIsProcessing;

    public final void drain(LifecycleDelegate response) {
        PendingItem pendingOperation;
        synchronized (mLock) {
            // A null queue means nothing has been queued, so there is nothing to drain.
            if (mPendingOperations == null || mIsProcessing) {
                return;
            }

            mIsProcessing = true;
        }

        while (true) {
            synchronized (mLock) {
                // Polls under the lock but processes outside it, so other threads can add items
                // while one is being processed.
                pendingOperation = (PendingItem) mPendingOperations.poll();
                if (pendingOperation == null) {
                    // Clears the flag in the same locked block that saw the queue empty, so an
                    // item added afterwards is handled by the next drain call.
                    mIsProcessing = false;
                    return;
                }
            }

            pendingOperation.process(response);
        }
    }
}
