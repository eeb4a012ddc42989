/*
 * Robolectric tests of what the browser does around its connection and its start-up. They cover
 * the splash and status bar on connection errors, a server address typed into a hidden dialog,
 * data-usage totals across starts, the licence check when the app goes idle, crash reports and the
 * shake that refines images. The tests launch through Host and check the calls and static fields
 * recorded on Engine. newProcess clears process-wide state so the next launch acts as a cold
 * start.
 */
package com.fenvoro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvoro.crashReport.CrashReportManager;
import com.fenvoro.lemonade.BrowserClient;
import com.fenvoro.lemonade.LemonUtilities;
import com.fenvoro.lemonade.PuffinPage;
import com.fenvoro.puffinChatGPT.R;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import engine.Engine;
import host.Host;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;

import unnamed.AppEventBus;
import unnamed.BrowserConfig;
import unnamed.BuildInfo;
import unnamed.CrashHandler;
import unnamed.DataUsageLogger;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {
    /**
     * Each test gets a fresh folder for its HTML pages, deleted afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Writes a minimal HTML file with the given title and returns the string Host.page gives for
     * it, which is passed to Host.launchIntent.
     */
    private String page(String title) throws Exception {
        return Host.page(folder.newFile(title + ".html"),
                "<html><head><title>" + title + "</title></head></html>");
    }

    /**
     * Launches the browser on a new page and waits until that page has loaded.
     */
    private BrowserActivity launchLoaded(String title) throws Exception {
        BrowserActivity activity = (BrowserActivity) Host.launch(Host.launchIntent(page(title))).get();
        Host.runUntilLoaded(activity);
        return activity;
    }

    /**
     * Sets the active network reported by the shadowed ConnectivityManager: connected Wi-Fi when
     * up, null, meaning no network, otherwise.
     */
    private void setNetwork(boolean up) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /**
     * Runs every task queued on the main looper, so posted work has happened before the next
     * assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app starts over as in a new process: the process-wide state is gone, the application created again. */
    private void newProcess() {
        // The old lifecycle callbacks are unregistered before onCreate runs again, which keeps two
        // sets from being registered side by side.
        app.unregisterActivityLifecycleCallbacks(((BrowserConfig) BrowserClient.sInstance.clientHost).lifecycleManager);
        // Puts back the default handler that LemonUtilities saved, so the re-created application
        // wraps that handler and not its own crash handler.
        Thread.setDefaultUncaughtExceptionHandler(LemonUtilities.defaultExceptionHandler);
        LemonUtilities.defaultExceptionHandler = null;
        // The crash report directory and the logger are cleared so that onCreate rebuilds them as
        // it would on a cold start.
        CrashHandler.reportDir = null;
        DataUsageLogger.instance = null;
        ((LemonApplication) app).onCreate();
    }

    @Test
    public void withoutNetworkTheSplashShowsTheErrorAndThePageLoadsOnceTheNetworkIsBack() throws Exception {
        // With no network at launch, the splash shows the no-connection view instead of the
        // progress bar.
        setNetwork(false);
        BrowserActivity activity = (BrowserActivity) Host.launch(Host.launchIntent(page("Back Online"))).get();
        idle();
        BrowserActivity.SplashViewHolder splash = activity.splash;
        assertEquals(View.VISIBLE, splash.noConnectionView.getVisibility());
        assertEquals(View.GONE, splash.loadingProgress.getVisibility());

        // Retry connects again; still without network, the error comes back.
        Engine.calls.clear();
        splash.retryButton.performClick();
        // The progress bar shows at once on retry, before the main looper runs the connection
        // attempt.
        assertEquals(View.VISIBLE, splash.loadingProgress.getVisibility());
        idle();
        assertTrue(Engine.calls.contains("rc()"));
        assertEquals(View.VISIBLE, splash.noConnectionView.getVisibility());

        setNetwork(true);
        // This broadcast tells the app the network changed; it then loads the page and removes the
        // splash.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.runUntilLoaded(activity);
        assertNull(activity.splash);
        assertEquals("Back Online", activity.controller.homeTab.puffinPage.title);
    }

    @Test
    public void theStatusBarShowsEachConnectionErrorAndReconnects() throws Exception {
        BrowserActivity activity = launchLoaded("Status");
        BrowserClient client = BrowserClient.sInstance;
        TextView status = activity.findViewById(R.id.no_connection_view);
        View reconnect = activity.findViewById(R.id.reconnect_button);
        assertEquals(View.GONE, status.getVisibility());

        // The server drops the client; the engine reports why.
        Engine.connected = false;
        String blocked = activity.getString(R.string.server_blocked_error, LemonUtilities.getActivityName());
        // Error codes are paired index by index with the expected status text: 1 and 3 both show
        // "no internet", and 7 and 12 both show the blocked message.
        int[] errors = {1, 3, 2, 4, 7, 12};
        String[] texts = {activity.getString(R.string.no_internet_connection), activity.getString(R.string.no_internet_connection),
                activity.getString(R.string.network_test_result_need_wifi_login), activity.getString(R.string.connection_reconnecting),
                blocked, blocked};
        for (int i = 0; i < errors.length; i++) {
            client.onReportConnectionErrorNativeCallback(errors[i]);
            assertEquals(View.VISIBLE, status.getVisibility());
            assertEquals(texts[i], status.getText().toString());
            // The reconnect button shows only for codes 7 and above, which here are the two
            // blocked errors.
            assertEquals(errors[i] >= 7 ? View.VISIBLE : View.GONE, reconnect.getVisibility());
        }

        reconnect.performClick();
        idle();
        // After the reconnect click, client.gcs() returns 2 and the status bar is hidden again.
        assertEquals(2, client.gcs());
        assertEquals(View.GONE, status.getVisibility());
    }

    /**
     * Opens the hidden dialog on the splash. Six taps on the alert image open nothing, and the
     * seventh opens it. The address is then entered and confirmed, which finishes the activity.
     */
    private static void typeServerAddress(BrowserActivity activity, String address) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 0; i < 6; i++) {
            activity.splash.noConnectionAlertImage.performClick();
        }
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
        activity.splash.noConnectionAlertImage.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(address);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theAddressTypedInTheHiddenDialogIsUsedOnTheNextStart() throws Exception {
        setNetwork(false);
        BrowserActivity activity = (BrowserActivity) Host.launch(Host.launchIntent(null)).get();
        idle();
        // No address has been saved yet.
        assertEquals("", Engine.serverAddress);
        typeServerAddress(activity, "rbs.test:8443");

        // The typed address is read back on the next cold start.
        newProcess();
        activity = (BrowserActivity) Host.launch(Host.launchIntent(null)).get();
        assertEquals("rbs.test:8443", Engine.serverAddress);

        // The "RBS" extra wins over the saved address.
        newProcess();
        activity = (BrowserActivity) Host.launch(Host.launchIntent(null).putExtra("RBS", "other.test:443")).get();
        assertEquals("other.test:443", Engine.serverAddress);

        // An empty entry keeps the default address.
        idle();
        typeServerAddress(activity, "");
        newProcess();
        Host.launch(Host.launchIntent(null));
        assertEquals("", Engine.serverAddress);
    }

    @Test
    public void eachStartAddsTheDataUsageSinceTheLastOneIntoTheMonthAndDay() throws Exception {
        // The logger is cleared so it is rebuilt and reads the preferences written below.
        DataUsageLogger.instance = null;
        String url = page("Usage");
        SharedPreferences prefs = app.getSharedPreferences("DataUsageLogger", 0);
        // An earlier version's int month counters are carried over.
        prefs.edit().putInt("log_month", Calendar.getInstance().get(Calendar.MONTH))
                .putInt("log_data_client_used_this_month", 300).putInt("log_data_server_used_this_month", 700).apply();
        Host.launch(Host.launchIntent(url));
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(Calendar.getInstance().getTime());

        // The engine's counters grow over the process. This start adds 1000 and 4000 to the
        // carried month totals of 300 and 700, giving 1300 and 4700, and the day's client total is
        // 1000.
        Engine.clientDataUsage = 1000;
        Engine.serverDataUsage = 4000;
        Robolectric.buildActivity(LemonActivity.class, Host.launchIntent(url)).setup();
        assertEquals(1300, prefs.getLong("log_data_client_used_this_month_long", -1));
        assertEquals(4700, prefs.getLong("log_data_server_used_this_month_long", -1));
        assertEquals(1000, prefs.getLong("log_data_client_used_date_" + today, -1));
        // The summary reports the server bytes as original and the client bytes as downloaded.
        assertEquals("{\"OriginalBytes\":4000,\"DownloadBytes\":1000}",
                BrowserClient.sInstance.onReceiveWebMessageNativeCallback("QueryDataSavingsSummary"));

        // In a new month the month totals start over; the day's keep adding up.
        prefs.edit().putInt("log_month", (prefs.getInt("log_month", 0) + 1) % 12).apply();
        Engine.clientDataUsage = 1500;
        Engine.serverDataUsage = 4600;
        Robolectric.buildActivity(LemonActivity.class, Host.launchIntent(url)).setup();
        // Only the growth since the last start counts: 1500−1000 = 500 and 4600−4000 = 600. The
        // day totals rise by the same amounts, to 1500 and 4600.
        assertEquals(500, prefs.getLong("log_data_client_used_this_month_long", -1));
        assertEquals(600, prefs.getLong("log_data_server_used_this_month_long", -1));
        assertEquals(1500, prefs.getLong("log_data_client_used_date_" + today, -1));
        assertEquals(4600, prefs.getLong("log_data_server_used_date_" + today, -1));
    }

    /**
     * Collects every BuildInfo event posted on the app's event bus.
     */
    public static final class SubscriptionWatcher {
        public final List<Object> events = new ArrayList<>();

        @Subscribe
        public void onBuildInfo(BuildInfo event) {
            events.add(event);
        }
    }

    @Test
    public void theLicenceCheckWhenTheAppGoesIdleIsRefusedAndUnlocksNothing() throws Exception {
        ActivityController<? extends android.app.Activity> controller = Host.launch(Host.launchIntent(page("Licence")));
        Host.runUntilLoaded((BrowserActivity) controller.get());
        SubscriptionWatcher watcher = new SubscriptionWatcher();
        AppEventBus.getInstance(app).register(watcher);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Read beforehand so the test can show the count is unchanged.
        int checks = prefs.getInt("li_check_times", 0);

        // Tearing down the only activity lets the app go idle, which starts the licence check that
        // Engine records as "lcf()".
        controller.pause().stop().destroy();
        assertTrue(Engine.calls.contains("lcf()"));
        idle();
        // No BuildInfo is posted and the check counter stays the same, so the refused check
        // unlocks nothing.
        assertEquals(Collections.emptyList(), watcher.events);
        assertEquals(checks, prefs.getInt("li_check_times", 0));
    }

    @Test
    public void crashesAreReportedAndPassedOnAndTheReportsClearedAfterAnUpgrade() throws Exception {
        // The JVM-wide handler is saved here and restored in the finally block, so later tests see
        // the handler they started with.
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> passedOn = new ArrayList<>();
        LemonUtilities.defaultExceptionHandler = null;
        // The app passes crashes on to whatever default handler exists when it starts, so this
        // collector is installed first.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn.add(e));
        try {
            Host.launch(Host.launchIntent(null));
            RuntimeException crash = new RuntimeException("crash");
            // Calls the handler the app installed directly rather than throwing on a thread.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertEquals(Collections.singletonList(crash), passedOn);
            File reports = new File(app.getFilesDir(), "crash");
            // The crash has left exactly one report file.
            assertEquals(1, reports.list().length);

            // The next start finds the report; with breakpad off a crash writes none.
            newProcess();
            Host.launch(Host.launchIntent(null).putExtra("breakpad", false));
            assertEquals(1, CrashReportManager.Holder.INSTANCE.pendingReports.length);
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            // Still one file: the crash under breakpad off wrote no report.
            assertEquals(1, reports.list().length);

            // A start after an upgrade (stored version code below the running one) clears the
            // reports and the certificate dir; so does the "forceUpdate" extra.
            File certificate = new File(app.getDir("certificate", 0), "cert.pem");
            assertTrue(certificate.createNewFile());
            // A stored version of "0" makes this start an upgrade.
            Files.write(new File(app.getDir("version", 0), "version.txt").toPath(), "0".getBytes("UTF-8"));
            newProcess();
            Host.launch(Host.launchIntent(null));
            assertEquals(0, CrashReportManager.Holder.INSTANCE.pendingReports.length);
            assertFalse(certificate.exists());

            // A fresh report file, to show that forceUpdate clears reports without an upgrade.
            assertTrue(new File(reports, "1.txt").createNewFile());
            newProcess();
            Host.launch(Host.launchIntent(null).putExtra("forceUpdate", true));
            assertEquals(0, CrashReportManager.Holder.INSTANCE.pendingReports.length);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
            LemonUtilities.defaultExceptionHandler = null;
        }
    }

    @Test
    public void aShakeWithImageCompressionOnRefinesTheImages() throws Exception {
        // Image compression must be on before launch for the shake to do anything.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("enable_image_compression", true).apply();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Robolectric has no accelerometer unless one is added, and the app needs one to listen
        // for a shake.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        BrowserActivity activity = launchLoaded("Shake");
        PuffinPage page = activity.controller.currentPage();

        // Two readings of opposite sign along x make up the shake.
        for (float x : new float[] {20, -20}) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[] {x, 0, 0}).build());
        }
        // The refine view is on the page container while the engine refines the images.
        assertSame(page.pageContainer, page.imgRefineView.getParent());
        assertTrue(Engine.calls.contains("nativeRefineImage()"));
        // One second later the refine view has been taken away again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(page.imgRefineView);
    }
}
