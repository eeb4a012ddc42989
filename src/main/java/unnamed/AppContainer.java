package unnamed;

import android.content.Context;

/**
 * Holds the app-wide download controller and cloud download registry, made once at app start with
 * the application context, so service updates reach the controller from the start.
 */
public final class AppContainer {
    public static AppContainer instance;
    public static DownloadController downloadController;

    public final DownloadManager downloadRegistry;

    public AppContainer(Context context) {
        // Both use the bus for the context given here; with the application context that is the
        // app-wide bus.
        downloadRegistry = new DownloadManager(context, AppEventBus.getInstance(context));
        downloadController = new DownloadController(context, AppEventBus.getInstance(context));
        // Set last, so instance is published only after both fields exist.
        instance = this;
    }
}
