/*
 * Drives the page's external video player, the media session and its notification service, audio
 * focus and noisy-audio handling, capture notifications and the keep-screen-on flag. Each test
 * calls engine callbacks on the page or on BrowserClient.sInstance, often through reflection, then
 * advances the Robolectric main looper to let posted work run. Engine.calls records the app's
 * calls into the engine as text, which the tests look for. launch keeps the ActivityController in
 * a field so a test can later pause and stop the activity. ShadowMediaPlayer media info or
 * exceptions must be registered for a source before the player opens it.
 */
package com.fenvoro.lemonade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.fenvoro.lemonade.mediasession.MediaSessionManager;
import com.fenvoro.puffinChatGPT.R;
import com.fenvoro.singletab.SingleTabActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import engine.Engine;
import host.Host;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ActivityController<?> controller;

    private SingleTabActivity launch(String url) throws Exception {
        // With no URL, a small local page is written and loaded instead.
        if (url == null) {
            url = Host.page(folder.newFile("page.html"), "<html><head><title>Media</title></head></html>");
        }
        // Kept so a test can drive the activity's lifecycle later, as the noisy-audio test does
        // with pause and stop.
        controller = Host.launch(Host.launchIntent(url));
        SingleTabActivity activity = (SingleTabActivity) controller.get();
        Host.runUntilLoaded(activity);
        return activity;
    }

    private static void idleFor(long ms) {
        // Advances the looper's clock, so posts delayed within ms run; idleFor(0) runs only what
        // is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * The engine starts the external player on url (a live stream when live); then the system
     * creates the player's surface.
     */
    private static NativePlayerView openVideo(PuffinPage page, String url, int seconds, boolean live) {
        // Arguments are id 1, the URL, an MP4 MIME type, an empty string, a 640×360 size, the
        // length in seconds, the title and the live flag.
        ReflectionHelpers.callInstanceMethod(page, "onBrowserPageStartExternalVideoInfoNativeCallback",
                ClassParameter.from(int.class, 1), ClassParameter.from(String.class, url),
                ClassParameter.from(String.class, "video/mp4"), ClassParameter.from(String.class, ""),
                ClassParameter.from(int.class, 640), ClassParameter.from(int.class, 360), ClassParameter.from(int.class, seconds),
                ClassParameter.from(String.class, "Clip"), ClassParameter.from(boolean.class, live));
        // Lets the page's main-looper work finish before playerView is read.
        idleFor(0);
        NativePlayerView player = page.playerView;
        // Robolectric never creates the surface by itself, so each registered callback is told
        // directly. The list is copied so callbacks that register or remove others cannot break
        // the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(player.surfaceView).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(player.surfaceHolder);
        }
        return player;
    }

    /** Runs the main looper while the player's network probe works, until the player reaches state. */
    private static void awaitState(NativePlayerView player, int state) throws InterruptedException {
        // Up to 100 rounds of 20 ms real sleep plus 20 ms of looper time. It returns quietly if
        // the state is never reached, so callers assert the state afterwards.
        for (int i = 0; i < 100 && player.state != state; i++) {
            Thread.sleep(20);
            idleFor(20);
        }
    }

    @Test
    public void externalVideoPlaysPausesSeeksAndClosesAtTheEnd() throws Exception {
        PuffinPage page = launch(null).controller.currentTab().puffinPage;
        String video = folder.newFile("clip.mp4").toURI().toString();
        // MediaInfo(5000, 100) gives the file a 5000 ms length and a 100 ms preparation delay in
        // the shadow player.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(5000, 100));

        // The player prepares, then starts.
        NativePlayerView player = openVideo(page, video, 5, false);
        assertTrue(player.dialog.isShowing());
        assertFalse(page.active);
        assertTrue(Engine.calls.contains("sc()"));
        // The state reads 2 right after opening and 3 once 100 ms of looper time covers the
        // preparation delay.
        assertEquals(2, player.state);
        idleFor(100);
        MediaPlayer mediaPlayer = player.mediaPlayer;
        assertEquals(3, player.state);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(mediaPlayer).getState());

        // Each click toggles playback: the first moves the state from 3 to 5 and pauses, the
        // second moves it to 4 and starts again.
        player.playPauseButton.performClick();
        assertEquals(5, player.state);
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(mediaPlayer).getState());
        player.playPauseButton.performClick();
        assertEquals(4, player.state);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(mediaPlayer).getState());

        // Dragging the seek bar to 40% shows 00:02 and seeks there.
        player.onStartTrackingTouch(player.seekBar);
        player.onProgressChanged(player.seekBar, 40, true);
        player.onStopTrackingTouch(player.seekBar);
        assertEquals("00:02", player.currentTimeText.getText().toString());
        idleFor(0);
        assertEquals(2000, mediaPlayer.getCurrentPosition());

        // Played to the end: the dialog closes, the player is released and the page is active again.
        idleFor(3100);
        assertFalse(player.dialog.isShowing());
        assertNull(page.playerView);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mediaPlayer).getState());
        assertTrue(page.active);
        // Engine.calls is checked for "sc()" when the dialog opens and ends with "rc()" once it
        // closes.
        assertEquals("rc()", Engine.calls.get(Engine.calls.size() - 1));
    }

    @Test
    public void videoWithoutASourceShowsTheNetworkError() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A live stream's converter that answers without a Location.
        server.createContext("/live", exchange -> {
            // A 302 with no Location header, and -1 for no body.
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        server.start();
        try {
            PuffinPage page = launch(null).controller.currentTab().puffinPage;
            String missing = folder.getRoot().toURI() + "missing.mp4";
            // Setting this source on the shadow player throws, so opening a missing file puts the
            // player in state 7 at once.
            ShadowMediaPlayer.addException(DataSource.toDataSource(missing), new IOException("no such file"));
            String error = page.activity.getString(R.string.video_player_network_error);

            NativePlayerView player = openVideo(page, missing, 5, false);
            assertEquals(7, player.state);
            assertEquals(error, player.statusText.getText().toString());
            // Each dialog is dismissed before the next player opens on the same page.
            player.dialog.dismiss();

            // With live set, the URL is first probed over the network, so the state comes later
            // and awaitState is needed.
            player = openVideo(page, "http://127.0.0.1:" + server.getAddress().getPort() + "/live", 60, true);
            awaitState(player, 7);
            assertEquals(7, player.state);
            assertEquals(error, player.statusText.getText().toString());
            player.dialog.dismiss();
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void liveStreamEndingEarlyRestartsWhereItStopped() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The %d is filled with the port later, once the server is bound; the handler reads the
        // port at request time.
        String stream = "http://127.0.0.1:%d/stream-1/index.m3u8";
        // The converter redirects to the stream's playlist.
        server.createContext("/live", exchange -> {
            exchange.getResponseHeaders().add("Location", String.format(stream, server.getAddress().getPort()));
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        server.start();
        try {
            PuffinPage page = launch(null).controller.currentTab().puffinPage;
            int port = server.getAddress().getPort();
            // MediaInfo(1500, 0) makes the playlist end after 1.5 s with no preparation delay,
            // well short of the 60 s given.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(String.format(stream, port)), new ShadowMediaPlayer.MediaInfo(1500, 0));
            NativePlayerView player = openVideo(page, "http://127.0.0.1:" + port + "/live", 60, true);
            awaitState(player, 3);
            // The current poller thread is saved so the test can check it stopped after the
            // restart.
            Thread poller = player.progressThread;

            // The stream stops at 1.5 s of 60: the player restarts there, and the old poller has ended.
            idleFor(1600);
            // The restart is asked for with the original /live URL and the 1500 ms where playback
            // stopped.
            assertTrue(Engine.calls.contains("nativeBuildRequestToSeekStreamWithUrl(http://127.0.0.1:" + port + "/live,1500)"));
            assertFalse(poller.isAlive());

            // The system destroys the surface, and the view is laid out again (a rotation): nothing
            // is refitted.
            for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(player.surfaceView).getFakeSurfaceHolder().getCallbacks())) {
                // No assertion follows these calls; the test passes as long as destroying the
                // surface and laying out again throw nothing.
                callback.surfaceDestroyed(player.surfaceHolder);
            }
            player.layout(0, 0, 360, 640);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void playerIconsGoWithTheLastPainter() throws Exception {
        launch(null);
        // The engine creates a painter, draws with it, then lets it go.
        Object painter = ReflectionHelpers.callStaticMethod(MediaControlsPainter.class, "createNativeCallback");
        assertNotNull(ReflectionHelpers.callInstanceMethod(painter, "getPlayBitmapNativeCallback"));
        // Drops the only reference so the painter can be collected. The loop runs GC and
        // finalization up to 50 times until the static, shared icons field is cleared.
        painter = null;
        for (int i = 0; i < 50 && MediaControlsPainter.icons != null; i++) {
            System.gc();
            System.runFinalization();
        }
        assertNull(MediaControlsPainter.icons);
    }

    private static void reportMedia(boolean playing, int... actions) {
        // Arguments are true, the playing flag, two false flags, title, artist, album, a page URL,
        // no artwork, and the declared actions.
        ReflectionHelpers.callInstanceMethod(BrowserClient.sInstance, "onMediaSessionInfoChangedNativeCallback",
                ClassParameter.from(boolean.class, true), ClassParameter.from(boolean.class, playing),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(String.class, "Song"), ClassParameter.from(String.class, "Artist"),
                ClassParameter.from(String.class, "Album"), ClassParameter.from(String.class, "https://music.test"),
                ClassParameter.from(android.graphics.Bitmap.class, null), ClassParameter.from(int[].class, actions));
    }

    /** The next start of the media session's service the app asked for. */
    private static Intent nextStart() {
        Intent start;
        do {
            // Skips services started for other reasons. It fails with a NullPointerException if no
            // start of NotificationService is pending.
            start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!start.getComponent().getClassName().equals(MediaSessionManager.NotificationService.class.getName()));
        return start;
    }

    /** The host starts the service the app asked for; later starts are handed to it by the test. */
    private static ServiceController<MediaSessionManager.NotificationService> startService() {
        // The first start gets start id 1; later starts are given ids 2 and up by each test.
        return Robolectric.buildService(MediaSessionManager.NotificationService.class, nextStart()).create().startCommand(0, 1);
    }

    private static List<String> titles(Notification notification) {
        List<String> titles = new ArrayList<>();
        // Expects the notification to carry actions; one without any would throw here.
        for (Notification.Action action : notification.actions) {
            titles.add(action.title.toString());
        }
        return titles;
    }

    @Test
    public void mediaSessionNotificationButtonsReachTheEngine() throws Exception {
        launch(null);
        Application app = RuntimeEnvironment.getApplication();
        MediaSessionManager manager = BrowserClient.sInstance.mediaSessionManager;
        // Actions 1, 4 and 5 are declared, which gives the three buttons checked below.
        reportMedia(true, 1, 4, 5);
        ServiceController<MediaSessionManager.NotificationService> service = startService();

        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Song", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Artist - Album", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(List.of("Previous track", "Pause", "Next track"), titles(notification));
        assertEquals(PlaybackStateCompat.STATE_PLAYING, manager.mediaSession.getController().getPlaybackState().getState());

        // Each button is delivered to the service, which hands its action to the engine; the
        // engine's answer replaces the notification, so the next press is on the new one.
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each round sends one action's PendingIntent, then delivers the resulting start to the
        // service with ids 2, 3 and 4. The notification is read again each time because the
        // engine's answer replaces it.
        for (int i = 0; i < 3; i++) {
            shadowOf(notifications).getAllNotifications().get(0).actions[i].actionIntent.send();
            service.withIntent(nextStart()).startCommand(0, 2 + i);
        }
        // containsAll checks that all three actions reached the engine but not the order.
        assertTrue(Engine.calls.containsAll(List.of("dmsa(4)", "dmsa(1)", "dmsa(5)")));
        // The engine reports the pause: the session pauses and the notification offers play.
        idleFor(0);
        assertEquals(PlaybackStateCompat.STATE_PAUSED, manager.mediaSession.getController().getPlaybackState().getState());
        Notification paused = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(List.of("Previous track", "Play", "Next track"), titles(paused));
        // Without FLAG_ONGOING_EVENT the paused notification can be swiped away.
        assertEquals(0, paused.flags & Notification.FLAG_ONGOING_EVENT);

        // A seek the page did not declare is dropped.
        int before = Engine.calls.size();
        // SEEK_FORWARD is not among actions 1, 4 and 5, so the service passes nothing to the
        // engine.
        service.withIntent(new Intent(app, MediaSessionManager.NotificationService.class).setAction("NotificationAction.SEEK_FORWARD")).startCommand(0, 5);
        assertEquals(before, Engine.calls.size());
    }

    @Test
    public void headphonesUnpluggedPauseAndStoppingTheActivityEndsTheSession() throws Exception {
        launch(null);
        Application app = RuntimeEnvironment.getApplication();
        MediaSessionManager manager = BrowserClient.sInstance.mediaSessionManager;
        reportMedia(true, 1);
        ServiceController<MediaSessionManager.NotificationService> service = startService();

        // The app's receiver turns the noisy broadcast into a service start with the PAUSE action,
        // which the test then delivers with start id 2.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        idleFor(0);
        Intent pause = nextStart();
        assertEquals("NotificationAction.PAUSE", pause.getAction());
        service.withIntent(pause).startCommand(0, 2);
        assertTrue(Engine.calls.contains("dmsa(1)"));
        idleFor(0);
        assertFalse(manager.mediaState.playing);

        // Stopping the activity releases the media session and makes the service stop itself.
        controller.pause().stop();
        assertNull(manager.mediaSession);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void losingAudioFocusPausesTheMedia() throws Exception {
        launch(null);
        reportMedia(true, 1);
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // The shadow keeps the last focus request, so calling its listener with AUDIOFOCUS_LOSS
        // plays the system's part.
        shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        // The loss is passed on as "nsmps()", and after the looper runs, the media state is no
        // longer playing.
        assertTrue(Engine.calls.contains("nsmps()"));
        idleFor(0);
        assertFalse(BrowserClient.sInstance.mediaSessionManager.mediaState.playing);
    }

    @Test
    public void captureNotificationsShowWhileTheSiteRecords() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
        try {
            PuffinPage page = launch("http://127.0.0.1:" + server.getAddress().getPort() + "/").controller.currentTab().puffinPage;
            NotificationManager notifications = (NotificationManager) page.activity.getSystemService(Context.NOTIFICATION_SERVICE);
            // The audio capturer for id 7 starts first, then the video capturer, and each shows
            // its own notification.
            ReflectionHelpers.callInstanceMethod(page, "onBrowserPageAudioCapturerStateChangedNativeCallback",
                    ClassParameter.from(int.class, 7), ClassParameter.from(boolean.class, true));
            ReflectionHelpers.callInstanceMethod(page, "onBrowserPageVideoCapturerStateChangedNativeCallback",
                    ClassParameter.from(int.class, 7), ClassParameter.from(boolean.class, true));
            List<Notification> shown = shadowOf(notifications).getAllNotifications();
            assertEquals(2, shown.size());
            assertEquals(2131230913, shown.get(0).getSmallIcon().getResId());
            assertEquals("127.0.0.1 is accessing microphone", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
            assertEquals(2131230914, shown.get(1).getSmallIcon().getResId());
            // Its tap shows the browser.
            Intent tap = shadowOf(shown.get(1).contentIntent).getSavedIntent();
            assertEquals("com.fenvoro.app.DispatcherActivity",
                    page.activity.getPackageManager().resolveActivity(tap, 0).activityInfo.name);
            assertTrue(shadowOf(shown.get(1).contentIntent).isImmutable());

            // Stopping only the audio capture leaves one notification, the camera's.
            ReflectionHelpers.callInstanceMethod(page, "onBrowserPageAudioCapturerStateChangedNativeCallback",
                    ClassParameter.from(int.class, 7), ClassParameter.from(boolean.class, false));
            shown = shadowOf(notifications).getAllNotifications();
            assertEquals(1, shown.size());
            assertEquals("127.0.0.1 is accessing camera", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void screenStaysOnWhileAnyTagIsHeld() throws Exception {
        SingleTabActivity activity = launch(null);
        PuffinPage page = activity.controller.currentTab().puffinPage;
        // Two holders: the video wake lock and fullscreen. The flag stays set after the wake lock
        // is released because fullscreen still holds it, and clears only when fullscreen ends too.
        page.onBrowserPageUpdateVideoWakeLockNativeCallback(true);
        page.onBrowserPageDidEnterFullscreen(0, false);
        idleFor(0);
        assertTrue(keepsScreenOn(activity));
        page.onBrowserPageUpdateVideoWakeLockNativeCallback(false);
        idleFor(0);
        assertTrue(keepsScreenOn(activity));
        page.onBrowserPageDidExitFullscreen();
        idleFor(0);
        assertFalse(keepsScreenOn(activity));
    }

    private static boolean keepsScreenOn(SingleTabActivity activity) {
        // True when the window's layout flags include FLAG_KEEP_SCREEN_ON.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }
}
