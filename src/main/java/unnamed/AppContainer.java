package unnamed;

import com.fenvoro.lemonade.LemonUtilities;

/**
 * Holds the app-wide download controller and cloud download registry, created on first use with
 * the application context.
 */
public final class AppContainer {
    public static final AppContainer instance = new AppContainer();
    public static final DownloadController downloadController =
            new DownloadController(LemonUtilities.appContext, AppSettings.getInstance(LemonUtilities.appContext));

    public final DownloadManager downloadRegistry =
            new DownloadManager(LemonUtilities.appContext, AppSettings.getInstance(LemonUtilities.appContext));
}
