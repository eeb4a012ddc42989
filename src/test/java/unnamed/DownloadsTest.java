/*
 * Robolectric tests that drive the browser's download flow end to end. A loopback HttpServer
 * serves a fixed 200 KB body, and the page's native download-prompt callback is called by
 * reflection with its dialog answered. The test then hands the app's started-service intents to
 * PuffinDownloadService itself while advancing the main looper. Checks cover the saved file in
 * public Downloads, the database row's state and size, toasts, notifications and the replies
 * recorded in Engine.calls. A CountDownLatch gate can hold the first response after 4 KB so pause,
 * delete or a simulated restart can happen mid-transfer. The ranges list records each request's
 * start offset so resumption can be verified.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.fenvoro.lemonade.BrowserClient;
import com.fenvoro.lemonade.PuffinPage;
import com.fenvoro.puffinChatGPT.R;
import com.fenvoro.puffindownloadmanager.PuffinDownloadService;
import com.fenvoro.singletab.SingleTabActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Random;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import engine.Engine;
import host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Each test gets a new server, body and activity from launch(); the gate, abort flag and service
 * controller start unset and are only set by the tests that need them.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    /**
     * Holds the page.html that launch() loads into the activity.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * 200 * 1024 = 204800 bytes, filled in launch() and compared byte for byte with the saved
     * file; its length is also the size the prompt reports.
     */
    private final byte[] body = new byte[200 * 1024];
    /**
     * Bound to the loopback address on port 0, so the system picks a free port, which url() reads
     * back.
     */
    private HttpServer server;
    private Application app;
    private SingleTabActivity activity;
    /**
     * Stays null until deliverServiceIntents sees the first intent for the download service; tests
     * poll on it being non-null, and send() needs it set.
     */
    private ServiceController<PuffinDownloadService> service;
    /**
     * Start offset of each /file.bin request in arrival order. The handler adds from the server's
     * thread while the test reads, hence a concurrent list.
     */
    private final List<Integer> ranges = new CopyOnWriteArrayList<>();
    /**
     * Null means responses are never held; a test sets it before prompting so only the first,
     * Range-less request pauses after 4 KB.
     */
    private volatile CountDownLatch gate;
    /**
     * Read by the handler once the gate opens: when true, the held response ends after its first 4
     * KB instead of sending the rest.
     */
    private volatile boolean abort;

    @Before
    public void launch() throws Exception {
        // A fixed seed gives the same bytes on every run.
        new Random(7).nextBytes(body);
        // A backlog of 0 lets the system choose the queue length.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Serves body at /file.bin, honouring "Range: bytes=N-"; anything else is a 500.
        server.createContext("/", exchange -> {
            // Null when the client asks for the whole file; a resuming client sends its offset
            // here.
            String range = exchange.getRequestHeaders().getFirst("Range");
            if (!exchange.getRequestURI().getPath().equals("/file.bin")) {
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
                return;
            }
            // Strips every non-digit, so "bytes=4096-" gives 4096; no header gives 0.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            // Logged only for /file.bin; other paths returned with a 500 above.
            ranges.add(from);
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            // 206 for a ranged request, with the remaining length: from 4096 this is 204800 - 4096
            // = 200704.
            exchange.sendResponseHeaders(range == null ? 200 : 206, body.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                // A gated first request sends 4 KB, then waits; it ends there when aborted.
                int head = gate != null && range == null ? 4096 : 0;
                // With head 0 nothing is written here and the whole body goes out below.
                out.write(body, from, head);
                // Flushing pushes the 4 KB to the client before the wait, so the download can be
                // seen under way (for example a row size of 4096).
                out.flush();
                // Ends the response short if the latch is not released within 20 s or abort is
                // set; ranged requests have head 0 and never wait here.
                if (head > 0 && (!gate.await(20, TimeUnit.SECONDS) || abort)) {
                    exchange.close();
                    return;
                }
                // Sends the rest from where the head stopped, so a held and released response
                // still totals body.length - from bytes.
                out.write(body, from + head, body.length - from - head);
            } catch (Exception e) {
                // the client hung up
            }
        });
        // Started before the activity launches so url() has a port for every test.
        server.start();
        app = RuntimeEnvironment.getApplication();
        // prompt() later drives the home tab's page of this activity.
        activity = Host.launchLoaded(Host.page(folder.newFile("page.html"), "<html><head><title>Files</title></head></html>"));
    }

    @After
    public void stop() {
        // Releases a handler still blocked on the gate so it does not sit out its 20 s wait after
        // the test.
        if (gate != null) {
            gate.countDown();
        }
        // A delay of 0 stops the server at once.
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private PuffinPage page() {
        return activity.controller.homeTab.puffinPage;
    }

    /** The engine asks to download url as name (the prompt callback); the user answers with button. */
    private void prompt(String url, String id, String name, int button) {
        // The callback is called by name; its nine arguments go in order as url, id, name, MIME
        // type, two nulls, size (body.length), an empty string and 0.
        ReflectionHelpers.callInstanceMethod(page(), "onBrowserPageNeedShowDownloadPromptNativeCallback",
                ClassParameter.from(String.class, url), ClassParameter.from(String.class, id),
                ClassParameter.from(String.class, name), ClassParameter.from(String.class, "application/octet-stream"),
                ClassParameter.from(String.class, null), ClassParameter.from(String.class, null),
                ClassParameter.from(long.class, (long) body.length), ClassParameter.from(String.class, ""),
                ClassParameter.from(int.class, 0));
        // Lets the posted prompt dialog show so it can be fetched as the latest dialog.
        run(100);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // button is one of AlertDialog's BUTTON_POSITIVE or BUTTON_NEGATIVE.
        dialog.getButton(button).performClick();
        // Lets the work posted by the click run before the caller checks its results.
        run(100);
    }

    private void run(long millis) {
        // Moves the paused main looper's clock ahead by millis and runs every task due in that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Hands the intents the app sent to the download service to it, as the system would. */
    private void deliverServiceIntents() {
        // Drains the queue of services the app started; intents for any other component are
        // skipped.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (!intent.getComponent().getClassName().equals(PuffinDownloadService.class.getName())) {
                continue;
            }
            // The first matching intent builds and creates the service; later intents reuse the
            // same controller, so all commands reach one instance.
            if (service == null) {
                service = Robolectric.buildService(PuffinDownloadService.class, intent).create();
            }
            // Delivered with flags 0 and start id 1.
            service.withIntent(intent).startCommand(0, 1);
        }
    }

    private void runUntil(BooleanSupplier done) throws Exception {
        // Up to 400 rounds, each delivering pending intents, advancing the looper 50 ms and
        // sleeping 10 ms of real time so the service's worker threads can progress.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            deliverServiceIntents();
            run(50);
            Thread.sleep(10);
        }
        // Fails the test if the condition never held, rather than letting later checks run on a
        // half-finished download.
        assertTrue(done.getAsBoolean());
    }

    private File downloaded(String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
    }

    /** The browser's record of the download saved as name: {state, currentSize}, or null. */
    private long[] record(String name) {
        try (android.database.Cursor c = DownloadDatabase.get(false).getReadableDatabase().rawQuery(
                "SELECT state, currentSize FROM downloads WHERE filename = ?", new String[] {name})) {
            return c.moveToFirst() ? new long[] {c.getLong(0), c.getLong(1)} : null;
        }
    }

    /** Job 1: a confirmed download is fetched by the service into Downloads; record, toast, notification, reply. */
    @Test
    public void downloadsServedFileIntoDownloads() throws Exception {
        prompt(url("/file.bin"), "d1", "file.bin", AlertDialog.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.start_downloading), ShadowToast.getTextOfLatestToast());
        // Confirming replies to the engine for id d1 with the direct mode, before any bytes
        // arrive.
        assertTrue(Engine.calls.contains("rdp(d1,direct)"));
        File file = downloaded("file.bin");
        // The worker reports completion before it posts the finished notification; wait for both.
        runUntil(() -> ShadowToast.getTextOfLatestToast().equals(app.getString(R.string.download_complete))
                && serviceNotification(1) != null
                && app.getString(R.string.download_complete).equals(shadowOf(serviceNotification(1)).getContentText()));
        // Read only after the wait, once the worker has finished writing.
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
        // The row's currentSize must equal the full 204800 bytes.
        assertArrayEquals(new long[] {DownloadState.COMPLETE.ordinal(), body.length}, record("file.bin"));
        Notification done = serviceNotification(1);
        assertEquals(app.getString(R.string.download_complete), shadowOf(done).getContentText());
        // Job 8: tapping it views the file.
        Intent open = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The file name is taken back out of the view intent's data URI.
        assertEquals("file.bin", DownloadController.getFileName(open.getData()));
        assertEquals("application/octet-stream", open.getType());
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The service's notification for its download id. */
    private Notification serviceNotification(long id) {
        // The notification id is derived from the download id and the "Download" tag; tests look
        // up id 1, the first download each test creates.
        return shadowOf(notifications()).getNotification(NotificationIdGenerator.generateId((int) id, "Download"));
    }

    /** Sends the download service one of its actions for download id, as a notification's button would. */
    private void send(String action, long id) {
        // Uses start id 2; service must already exist, so this is only called after runUntil has
        // seen it created.
        service.withIntent(new Intent(app, PuffinDownloadService.class).setAction(action).putExtra("id", id)).startCommand(0, 2);
    }

    /** Cancel on the confirmation tells the engine; nothing is fetched. */
    @Test
    public void cancelRepliesCancel() throws Exception {
        prompt(url("/file.bin"), "d2", "file.bin", AlertDialog.BUTTON_NEGATIVE);
        // The engine gets CANCEL for id d2.
        assertTrue(Engine.calls.contains("rdp(d2,CANCEL)"));
        // No intent was started, so no download service runs.
        assertEquals(null, shadowOf(app).getNextStartedService());
    }

    /** Job 2: a data: URL is decoded and written at once, with its notification and toast. */
    @Test
    public void dataUrlIsWrittenDirectly() throws Exception {
        // A data URL is handled without the service; the file is present as soon as prompt()
        // returns.
        prompt("data:text/plain;base64,SGVsbG8sIGZpbGUh", "d3", "hello.txt", AlertDialog.BUTTON_POSITIVE);
        assertEquals("Hello, file!", new String(Files.readAllBytes(downloaded("hello.txt").toPath()), "UTF-8"));
        assertEquals(app.getString(R.string.download_complete), ShadowToast.getTextOfLatestToast());
        // 12 is the byte length of "Hello, file!".
        assertArrayEquals(new long[] {DownloadState.COMPLETE.ordinal(), 12}, record("hello.txt"));
        // get(0) works because this path posts a single notification.
        Notification done = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.download_complete), shadowOf(done).getContentText());
        assertTrue(Engine.calls.contains("rdp(d3,direct)"));
    }

    /** Job 2: a charset before the base64 marker, percent escapes, and a payload that is no Base64. */
    @Test
    public void dataUrlPayloadsAreDecoded() throws Exception {
        // The charset parameter sits between the MIME type and ";base64".
        prompt("data:text/plain;charset=utf-8;base64,SGVsbG8sIGZpbGUh", "d8", "charset.txt", AlertDialog.BUTTON_POSITIVE);
        assertEquals("Hello, file!", new String(Files.readAllBytes(downloaded("charset.txt").toPath()), "UTF-8"));
        // Without ";base64" the payload is taken as text and its percent escapes are decoded.
        prompt("data:text/plain,Hello%2C%20file%21", "d9", "escaped.txt", AlertDialog.BUTTON_POSITIVE);
        assertEquals("Hello, file!", new String(Files.readAllBytes(downloaded("escaped.txt").toPath()), "UTF-8"));
        // A single Base64 character cannot form a byte, so decoding fails.
        prompt("data:text/plain;base64,A", "d10", "broken.txt", AlertDialog.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.download_unsuccessful), ShadowToast.getTextOfLatestToast());
        // The failure leaves no file, yet the engine still got the direct reply.
        assertFalse(downloaded("broken.txt").exists());
        assertTrue(Engine.calls.contains("rdp(d10,direct)"));
    }

    /** Jobs 3 and 4: a foreground progress notification; pause, then resume from the bytes written. */
    @Test
    public void progressPauseAndResumeFromWrittenBytes() throws Exception {
        // Set before the prompt so the first response is held after 4 KB, keeping the download
        // running while it is paused.
        gate = new CountDownLatch(1);
        prompt(url("/file.bin"), "d4", "file.bin", AlertDialog.BUTTON_POSITIVE);
        runUntil(() -> service != null && serviceNotification(1) != null);
        // While running, the progress notification is ongoing and the service is in the
        // foreground.
        assertTrue((serviceNotification(1).flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertFalse(shadowOf(service.get()).isForegroundStopped());
        send("pauseDownloadRequest", 1);
        run(100);
        // After the pause the notification is no longer ongoing.
        assertEquals(0, serviceNotification(1).flags & Notification.FLAG_ONGOING_EVENT);
        // Releases the held response; the paused worker ends its transfer and keeps the bytes it
        // has written.
        gate.countDown();
        File file = downloaded("file.bin");
        runUntil(() -> service.get().downloads.get(0).bytesSoFar > 0);
        // Taken from the file itself; it must match bytesSoFar because resume asks the server from
        // that offset.
        long written = file.length();
        assertEquals(written, service.get().downloads.get(0).bytesSoFar);
        send("resumeDownloadRequest", 1);
        runUntil(() -> ShadowToast.getTextOfLatestToast().equals(app.getString(R.string.download_complete)));
        // Exactly two requests: the first from 0, the resumed one from the bytes already on disk.
        assertEquals(Arrays.asList(0, (int) written), ranges);
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
        assertArrayEquals(new long[] {DownloadState.COMPLETE.ordinal(), body.length}, record("file.bin"));
        assertEquals(app.getString(R.string.download_complete), shadowOf(serviceNotification(1)).getContentText());
        // Once done, the service leaves the foreground and stops itself.
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // The system destroys the stopped service; its worker threads end with it.
        service.destroy();
        // Fails if any worker thread is still running 10 s after destroy.
        assertTrue(service.get().executor.awaitTermination(10, TimeUnit.SECONDS));
    }

    /** Job 4: delete drops the service's row, the partial file and the notification. */
    @Test
    public void deleteRemovesRowFileAndNotification() throws Exception {
        gate = new CountDownLatch(1);
        prompt(url("/file.bin"), "d5", "file.bin", AlertDialog.BUTTON_POSITIVE);
        // Waits until the held download has a service and a notification, so there is a row and a
        // partial file to delete.
        runUntil(() -> service != null && serviceNotification(1) != null);
        send("deleteDownloadRequest", 1);
        run(100);
        assertEquals(null, serviceNotification(1));
        assertFalse(downloaded("file.bin").exists());
        // Passing null for both filters asks for all rows; none may remain.
        assertTrue(DownloadQueries.queryDownloads(service.get().database.getReadableDatabase(), null, null).isEmpty());
    }

    /** Job 5: a server error fails the download: toast, failed notification, record FAILED. */
    @Test
    public void serverErrorFailsDownload() throws Exception {
        // Any path other than /file.bin gets a 500 from the handler.
        prompt(url("/missing.bin"), "d6", "missing.bin", AlertDialog.BUTTON_POSITIVE);
        runUntil(() -> ShadowToast.getTextOfLatestToast().equals(app.getString(R.string.download_unsuccessful)));
        // The failed notification can come after the toast, so the looper runs a bit longer.
        run(100);
        assertEquals(app.getString(R.string.download_unsuccessful), shadowOf(serviceNotification(1)).getContentText());
        // Index 0 of the record is the state.
        assertEquals(DownloadState.FAILED.ordinal(), record("missing.bin")[0]);
    }

    /** Job 6: after a restart the client's reconnection resumes the interrupted download where it stopped. */
    @Test
    public void interruptedDownloadResumesOnReconnect() throws Exception {
        gate = new CountDownLatch(1);
        prompt(url("/file.bin"), "d7", "file.bin", AlertDialog.BUTTON_POSITIVE);
        // 4096 is the size of the held first chunk, so the download is mid-transfer when the
        // restart begins.
        runUntil(() -> service != null && record("file.bin")[1] == 4096);
        // The process dies: the worker stops, the connection drops, the service and the controller's
        // memory are gone; after the restart the client connects again.
        service.get().downloads.get(0).paused = true;
        // Setting abort before opening the gate makes the handler close after 4 KB instead of
        // sending the rest.
        abort = true;
        gate.countDown();
        // Shutting down and waiting makes sure no old worker writes to the file once the service
        // is dropped.
        service.get().executor.shutdown();
        assertTrue(service.get().executor.awaitTermination(10, TimeUnit.SECONDS));
        // With service null, the next delivered intent builds a fresh service, as after a restart.
        service = null;
        AppContainer.downloadController.entries.clear();
        // The reconnection callback alone must pick the download up again from the saved row.
        BrowserClient.sInstance.onClientDidConnectNativeCallback(0);
        runUntil(() -> ShadowToast.getTextOfLatestToast().equals(app.getString(R.string.download_complete)));
        // The second request starts at 4096, the size saved before the interruption.
        assertEquals(Arrays.asList(0, 4096), ranges);
        assertArrayEquals(body, Files.readAllBytes(downloaded("file.bin").toPath()));
        assertArrayEquals(new long[] {DownloadState.COMPLETE.ordinal(), body.length}, record("file.bin"));
    }

    /** The engine reports a stage of the cloud download with key "u1". */
    private void stage(String stage, String error, String path) {
        // Arguments are key, file name, stage, error code and path; run(100) lets the posted
        // handling finish.
        BrowserClient.sInstance.onBrowserClientSetDownloadStateNativeCallback("u1", "report.pdf", stage, error, path);
        run(100);
    }

    /** A download the user confirmed to cloud storage, waiting for the engine's stages. */
    private void confirmedToCloud() {
        // The size of 2000 matches the total passed to the progress callbacks below.
        DownloadInfo info = new DownloadInfo(url("/report.pdf"), "1", "u1", "report.pdf", "application/pdf", null, null,
                2000, "", 0, false);
        // Keyed by "u1", the same key the stage and progress callbacks use.
        AppContainer.instance.downloadRegistry.pendingDownloads.put("u1", new DownloadManager.DownloadEntry(info, false));
    }

    private Notification cloudNotification() {
        // Finds the row by an empty string and the file's URL, then uses the row's id to find its
        // notification.
        long id = DownloadDatabase.get(false).find("", android.net.Uri.parse(url("/report.pdf"))).id;
        return serviceNotification(id);
    }

    /** Jobs 7 and 8: cloud stages make the record, notifications and toasts; the finished one opens through OPEN_DOWNLOAD. */
    @Test
    public void cloudDownloadStages() throws Exception {
        confirmedToCloud();
        stage("BEGIN", "", "");
        // BEGIN creates the row as IN_PROGRESS with 0 bytes and a "..." notification.
        assertArrayEquals(new long[] {DownloadState.IN_PROGRESS.ordinal(), 0}, record("report.pdf"));
        assertEquals("...", shadowOf(cloudNotification()).getContentText());
        BrowserClient.sInstance.onBrowserClientSetDownloadProgressNativeCallback("u1", 2000, 25f);
        // 25% of 2000 is stored as a currentSize of 500, and the percentage becomes the
        // notification's progress.
        assertArrayEquals(new long[] {DownloadState.IN_PROGRESS.ordinal(), 500}, record("report.pdf"));
        assertEquals(25, cloudNotification().extras.getInt(Notification.EXTRA_PROGRESS));
        stage("IN_MANGO", "", "");
        assertEquals(app.getString(R.string.start_downloading), ShadowToast.getTextOfLatestToast());
        BrowserClient.sInstance.onBrowserClientSetDownloadProgressNativeCallback("u1", 2000, 50f);
        // After IN_MANGO the state is IN_PROGRESS_TO_CLOUD_STORAGE; 50% of 2000 gives 1000.
        assertArrayEquals(new long[] {DownloadState.IN_PROGRESS_TO_CLOUD_STORAGE.ordinal(), 1000}, record("report.pdf"));
        assertEquals(50, cloudNotification().extras.getInt(Notification.EXTRA_PROGRESS));
        // The storage path from this stage is kept in the row's message.
        stage("IN_CLOUD_STORAGE", "", "/Puffin/report.pdf");
        assertEquals(app.getString(R.string.download_complete), ShadowToast.getTextOfLatestToast());
        assertEquals(DownloadState.COMPLETE.ordinal(), record("report.pdf")[0]);
        assertEquals("/Puffin/report.pdf", DownloadDatabase.get(false).find("", android.net.Uri.parse(url("/report.pdf"))).message);
        // A finished cloud download is removed from the pending map.
        assertTrue(AppContainer.instance.downloadRegistry.pendingDownloads.isEmpty());
        Intent open = shadowOf(cloudNotification().contentIntent).getSavedIntent();
        assertEquals(app.getPackageName() + ".OPEN_DOWNLOAD", open.getAction());
        // The OPEN_DOWNLOAD action resolves to the dispatcher activity.
        assertEquals("com.fenvoro.app.DispatcherActivity",
                app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
    }

    /** Job 7: a failed cloud stage names the file and the storage in its toast and record. */
    @Test
    public void cloudStorageFullFails() throws Exception {
        confirmedToCloud();
        stage("BEGIN", "", "");
        stage("FAILED", "E_PEACH_ERROR_CLOUD_STORAGE_FULL", "");
        // The message is formatted with the file name and an empty string.
        String message = String.format(app.getString(R.string.download_error_cloud_storage_full), "report.pdf", "");
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertEquals(DownloadState.FAILED.ordinal(), record("report.pdf")[0]);
        assertEquals(message, DownloadDatabase.get(false).find("", android.net.Uri.parse(url("/report.pdf"))).message);
        assertEquals(app.getString(R.string.download_unsuccessful), shadowOf(cloudNotification()).getContentText());
    }

    /** Job 7: on reconnecting, cloud records still under way are marked failed (4); others stay. */
    @Test
    public void reconnectFailsStaleCloudRecords() throws Exception {
        // Rows are inserted straight into the table, bypassing the download code.
        android.database.sqlite.SQLiteDatabase db = DownloadDatabase.get(false).getWritableDatabase();
        // Each row is file name, cloudProvider and state: a cloud row in state 3, a cloud row in
        // state 1 and a non-cloud row in state 3.
        for (String[] row : new String[][] {{"stale.pdf", "1", "3"}, {"begun.pdf", "1", "1"}, {"device.pdf", "0", "3"}}) {
            android.content.ContentValues values = new android.content.ContentValues();
            values.put("filename", row[0]);
            values.put("cloudProvider", Integer.parseInt(row[1]));
            values.put("state", Integer.parseInt(row[2]));
            db.insert("downloads", null, values);
        }
        // Only the cloud row in state 3 changes, to 4; the other two keep their states.
        BrowserClient.sInstance.onClientDidConnectNativeCallback(0);
        assertEquals(4, record("stale.pdf")[0]);
        assertEquals(1, record("begun.pdf")[0]);
        assertEquals(3, record("device.pdf")[0]);
    }
}
