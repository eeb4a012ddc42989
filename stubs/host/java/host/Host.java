// The host's part of starting the app under Robolectric: a fresh process state, the device's
// services as the app finds them, the launcher activity created from its launch intent, and the
// main looper run until the first page has loaded.
package host;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.fenvoro.lemonade.BrowserClient;
import com.fenvoro.lemonade.PuffinPage;
import com.fenvoro.puffindownloadmanager.PuffinDownloadService;
import com.fenvoro.singletab.SingleTabActivity;
import com.fenvoro.tab.Tab;

import java.time.Duration;

import engine.Engine;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import unnamed.AppEventBus;
import unnamed.DownloadDatabase;
import unnamed.WebPushNotifier;

import static org.robolectric.Shadows.shadowOf;

public final class Host {
    /** The launch intent, with url (if any) as its data. */
    public static Intent launchIntent(String url) {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (url != null && !url.isEmpty()) {
            launch.setData(Uri.parse(url));
        }
        return launch;
    }

    /** Creates, starts and resumes the launcher activity for the intent, in a fresh process state. */
    public static ActivityController<? extends Activity> launch(Intent launch) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A process holds one client; each run here starts as a new process would.
        BrowserClient.sInstance = null;
        WebPushNotifier.instance = null;
        PuffinPage.activePage = null;
        synchronized (AppEventBus.class) {
            AppEventBus.instances.clear();
        }
        // The download databases reopen their files; the incognito one, kept in memory, is gone.
        ReflectionHelpers.setStaticField(DownloadDatabase.class, "normal", null);
        ReflectionHelpers.setStaticField(DownloadDatabase.class, "incognito", null);
        Engine.reset();
        // The download service isn't running, so binding to it with flags 0 connects nothing.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, PuffinDownloadService.class));
        MediaStoreProvider.install(app);
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, launch).setup();
    }

    /** Writes html into file and returns the file's URL. */
    public static String page(java.io.File file, String html) throws java.io.IOException {
        java.nio.file.Files.write(file.toPath(), html.getBytes("UTF-8"));
        return file.toURI().toString();
    }

    /** Launches the launcher activity on url and runs until its first page has loaded. */
    public static SingleTabActivity launchLoaded(String url) throws Exception {
        SingleTabActivity activity = (SingleTabActivity) launch(launchIntent(url)).get();
        runUntilLoaded(activity);
        return activity;
    }

    /** Runs the main looper until the current tab's page has finished loading (or 10 s pass). */
    public static void runUntilLoaded(SingleTabActivity activity) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Tab tab = activity.controller.currentTab();
            if (tab.lastUrl != null && tab.lastUrl.equals(tab.puffinPage.url)) {
                break;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
