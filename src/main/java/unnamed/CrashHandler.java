package unnamed;

import android.content.Context;

import com.fenvoro.lemonade.LemonUtilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
  /** Where reports are written; null until the reporter is installed. */
  public static File reportDir;

  public final void install(String filesDir) {
    reportDir = new File(filesDir, "crash");
    reportDir.mkdirs();
  }

  public static File[] listReports(Context context) {
    File[] reports = new File(context.getFilesDir(), "crash").listFiles();
    if (reports == null) {
      return new File[0];
    }
    Arrays.sort(reports, new FileAgeComparator());
    return reports;
  }

  /** Deletes the stored reports but the newest `keep` of them. */
  public final void clearReports(Context context, int keep) {
    File[] reports = listReports(context);
    for (int i = 0; i < reports.length - keep; i++) {
      reports[i].delete();
    }
  }

  @Override
  public final void uncaughtException(Thread t, Throwable e) {
    // Prints the trace (and writes a report once the reporter is installed), then passes the
    // exception on to LemonUtilities' default handler.
    e.printStackTrace();
    if (reportDir != null) {
      try (PrintStream out = new PrintStream(new FileOutputStream(new File(reportDir, System.currentTimeMillis() + ".txt")))) {
        e.printStackTrace(out);
      } catch (IOException ignored) {
      }
    }
    LemonUtilities.defaultExceptionHandler.uncaughtException(t, e);
  }
}
