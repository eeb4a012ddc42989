package unnamed;

import com.fenvoro.lemonade.LemonUtilities;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {

  @Override
  public final void uncaughtException(Thread t, Throwable e) {
    // Prints the trace, then passes the exception on to LemonUtilities' default handler.
    e.printStackTrace();
    LemonUtilities.defaultExceptionHandler.uncaughtException(t, e);
  }
}
