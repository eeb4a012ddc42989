package unnamed;

import org.greenrobot.eventbus.MainThreadSupport;

/**
 * Stands in for EventBus's MainThreadSupport (R8-renamed) as ComponentsHolder uses it: the type of
 * its main-thread support, which tells whether the caller is on the main thread and makes the
 * poster that delivers events there.
 */
public interface MainPoster extends MainThreadSupport {
}
