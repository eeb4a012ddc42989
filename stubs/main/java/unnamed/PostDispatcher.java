package unnamed;

import java.util.logging.Logger;

/**
 * Stands in for the EventBus as QueueDispatcher uses it (its invokeSubscriber and logger are
 * package-private in the served org.greenrobot.eventbus.EventBus): delivers a queued post to its
 * subscriber, and logs what goes wrong.
 */
public abstract class PostDispatcher {
    public final Logger logger = Logger.getLogger("EventBus");

    public abstract void dispatch(PoolEntry entry);
}
