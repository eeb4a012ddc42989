package unnamed;

import java.util.AbstractMap;
import java.util.Iterator;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public final class PurgeTask implements Runnable {
  @Override
  public final void run() {
    try {
      // Drops shut-down executors from the registry and purges cancelled tasks from the rest. Any
      // throwable is reported and never escapes run.
      Iterator<ScheduledThreadPoolExecutor> iterator = ((AbstractMap) ThreadFactoryWorker.EXECUTORS).keySet().iterator();
      while (iterator.hasNext()) {
        ScheduledThreadPoolExecutor executor = iterator.next();
        if (executor.isShutdown()) {
          iterator.remove();
        } else {
          executor.purge();
        }
      }
    }
    catch (Throwable t) {
      ErrorReporter.report(t);
      ErrorHooks.handle(t);
    }
  }
}
