package unnamed;

import com.google.android.gms.dynamic.LifecycleDelegate;

/**
 * An operation PendingQueue holds until the lifecycle delegate exists, then runs against it
 * (the first commit names it but lacks it).
 */
public interface PendingItem {
    void process(LifecycleDelegate delegate);
}
