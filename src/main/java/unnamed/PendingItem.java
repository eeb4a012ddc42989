package unnamed;

import com.google.android.gms.dynamic.LifecycleDelegate;

/**
 * An operation PendingQueue holds until the lifecycle delegate exists, then runs against it.
 */
public interface PendingItem {
    /**
     * Runs the held operation against the delegate that now exists.
     */
    void process(LifecycleDelegate delegate);
}
