/*
 * Connects a web page's media playback state to an Android media session and a media-style
 * notification that a service in this class keeps in the foreground. The page's state lives in
 * mediaState, and enabled gates everything; updateMediaSession and updateNotification read both to
 * create, refresh or tear down the session and the notification. Notification buttons and session
 * transport controls both end in dispatchAction, which forwards an action code to BrowserClient
 * only when the page declared it. The service registers itself through the static instance, so the
 * first updateNotification only starts the service, and onStartCommand calls it again. Audio
 * becoming noisy and leaving WiFi both pause playback by sending a PAUSE intent to the service.
 */
package com.fenvoro.lemonade.mediasession;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.SparseArray;

import com.fenvoro.lemonade.BrowserClient;
import com.fenvoro.lemonade.LemonUtilities;
import com.fenvoro.puffinChatGPT.R;

import java.util.ArrayList;
import java.util.Iterator;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.media.app.NotificationCompat.MediaStyle;

import unnamed.ForegroundServiceStarter;
import unnamed.NotificationIdGenerator;
import unnamed.MediaSessionInfo;

public final class MediaSessionManager
{
    /**
     * Set by the most recent constructor; the service and the receivers reach the manager only
     * through this field.
     */
    public static MediaSessionManager instance;

    public Context context;
    public PlaybackListener host;
    /**
     * Together with mediaState.active, decides whether a session and a notification should exist
     * at all.
     */
    public boolean enabled;

    /**
     * Decoded from the launcher resource on first need below API 24, then reused for later
     * notifications.
     */
    public Bitmap defaultArtwork;
    /**
     * Set in onStartCommand when the service is started without an action, and cleared in
     * onDestroy; while null, updateNotification only starts the service.
     */
    public NotificationService service;

    public MediaSessionInfo mediaState;
    public final MediaSessionCallback callback = new MediaSessionCallback();
    public MediaSessionCompat mediaSession;
    // Action codes: 0 play, 1 pause, 2 seek backward, 3 seek forward, 4 previous track, 5 next track
    public SparseArray<MediaAction> actions = new SparseArray<>();

    /**
     * Pairs each action code with an icon, a label and the intent action string that
     * onStartCommand maps back to the same code, then makes this the shared instance.
     */
    public MediaSessionManager(Context context, PlaybackListener host)
    {
        actions.put(0, new MediaAction(R.drawable.ic_play_arrow_white_24dp, "Play", "NotificationAction.PLAY"));
        actions.put(1, new MediaAction(R.drawable.ic_pause_white_24dp, "Pause", "NotificationAction.PAUSE"));
        actions.put(4, new MediaAction(R.drawable.ic_skip_previous_white_24dp, "Previous track", "NotificationAction.PREVIOUS_TRACK"));
        actions.put(5, new MediaAction(R.drawable.ic_skip_next_white_24dp, "Next track", "NotificationAction.NEXT_TRACK"));
        actions.put(3, new MediaAction(R.drawable.ic_fast_forward_white_24dp, "Seek forward", "NotificationAction.SEEK_FORWARD"));
        actions.put(2, new MediaAction(R.drawable.ic_fast_rewind_white_24dp, "Seek backward", "NotificationAction.SEEK_BACKWARD"));
        instance = this;
        this.context = context;
        this.host = host;
        mediaState = new MediaSessionInfo();
    }

    /**
     * Builds the intent that delivers an action string to onStartCommand. Every call uses request
     * code 0, so intents differ only by action, and FLAG_CANCEL_CURRENT replaces an earlier one
     * with the same action. From API 31 a mutability flag must be given, here mutable.
     */
    public final PendingIntent buildServiceIntent(String action) {
        Intent intent = new Intent(context, NotificationService.class).setAction(action);
        int flag;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flag = PendingIntent.FLAG_CANCEL_CURRENT
                    | PendingIntent.FLAG_MUTABLE;
        } else {
            flag = PendingIntent.FLAG_CANCEL_CURRENT;
        }
        return PendingIntent.getService(context, 0, intent, flag);
    }

    /**
     * Codes the page has not declared are dropped, including play and pause even though
     * updateMediaSession always advertises them. The listener is told true before the action is
     * forwarded and isPlaying() afterwards.
     */
    public final void dispatchAction(int action)
    {
        if (!mediaState.actions.contains(Integer.valueOf(action))) {
            return;
        }
        host.onPlayStateChanged(true);
        BrowserClient.sInstance.onMediaSessionAction(action);
        host.onPlayStateChanged(isPlaying());
    }

    /**
     * True only when the feature is enabled and the page reports an active session that is
     * playing.
     */
    public final boolean isPlaying()
    {
        return enabled && mediaState.active && mediaState.playing;
    }

    /**
     * Releases the session when inactive or disabled; otherwise creates it lazily and pushes fresh
     * metadata and playback state on every call.
     */
    public final void updateMediaSession()
    {
        if (!mediaState.active || !enabled) {
            if (mediaSession != null) {
                // The callback is detached first, so transport controls arriving during release no
                // longer reach dispatchAction.
                mediaSession.setCallback(null);
                mediaSession.setActive(false);
                mediaSession.release();
                mediaSession = null;
            }
        } else {
            if (mediaSession == null) {
                mediaSession = new MediaSessionCompat(context, "PuffinMediaSession");
                mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
                        | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
                mediaSession.setCallback(callback);
                // If activation throws NullPointerException, the session is reactivated with
                // transport-control handling only, without media buttons.
                try {
                    mediaSession.setActive(true);
                }
                catch (NullPointerException e) {
                    mediaSession.setActive(false);
                    mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
                    mediaSession.setActive(true);
                }
            }

            MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();

            // Incognito sessions publish empty metadata, so no title, artist, album or artwork
            // leaves the tab.
            if (!mediaState.incognito) {
                metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, mediaState.title);
                if (!mediaState.artist.isEmpty()) {
                    metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, mediaState.artist);
                }
                if (!mediaState.album.isEmpty()) {
                    metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, mediaState.album);
                }
                if (mediaState.artwork != null) {
                    metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, mediaState.artwork);
                }
            }

            mediaSession.setMetadata(metadataBuilder.build());

            // Play and pause are always offered to the session, whatever is in
            // mediaState.actions. The remaining bits are added only for the actions the page
            // declares.
            long actions = PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_PLAY;
            // Example: declared actions {1, 4, 5} give PAUSE | PLAY | SKIP_TO_PREVIOUS |
            // SKIP_TO_NEXT; codes 0 and 1 add nothing because both bits are already set.
            Iterator<Integer> iterator = mediaState.actions.iterator();

            while (iterator.hasNext()) {
                int code = iterator.next();
                switch (code) {
                case 2:
                    actions |= PlaybackStateCompat.ACTION_REWIND;
                    break;
                case 3:
                    actions |= PlaybackStateCompat.ACTION_FAST_FORWARD;
                    break;
                case 4:
                    actions |= PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
                    break;
                case 5:
                    actions |= PlaybackStateCompat.ACTION_SKIP_TO_NEXT;
                    break;
                }
            }

            int state;
            if (mediaState.playing) {
                state = PlaybackStateCompat.STATE_PLAYING;
            } else {
                state = PlaybackStateCompat.STATE_PAUSED;
            }

            // Position is reported as unknown at speed 1, stamped with elapsedRealtime, the clock
            // the playback state uses.
            mediaSession.setPlaybackState(new PlaybackStateCompat.Builder().setState(state, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1f, SystemClock.elapsedRealtime()).setActions(actions).build());
            mediaSession.setActive(true);
        }
    }

    /**
     * Three outcomes: tear down when inactive or disabled, start the service and return when none
     * has registered yet, otherwise build and post the notification.
     */
    public final void updateNotification()
    {
        if (!mediaState.active || !enabled) {
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
            // The same id is used for cancel, startForeground and notify, so all three address one
            // notification.
            int notificationId = NotificationIdGenerator.generateId(-7, "PuffinMediaSession");
            // On API 19 and lower NotificationManagerCompat also queues the cancel through the side channel.
            notificationManagerCompat.cancel(null, notificationId);
            // Leaving the foreground with removal and then calling stopSelf ends the service, and
            // its onDestroy clears the service field.
            if (service != null) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        service.stopForeground(Service.STOP_FOREGROUND_REMOVE);
                    } else {
                        service.stopForeground(true);
                    }
                } catch (NullPointerException e) {
                }
                service.stopSelf();
            }
            return;
        }

        // Nothing is built here; the service's onStartCommand sets service and calls this method
        // again. From API 26 the start goes through ForegroundServiceStarter.
        if (service == null) {
            Intent serviceIntent = new Intent(context, NotificationService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ForegroundServiceStarter.startForegroundCompat(context, serviceIntent);
            } else {
                context.startService(serviceIntent);
            }
            return;
        }

        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26; this one is created once, at low importance, so updates
        // make no sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && notificationManager.getNotificationChannel("PuffinMediaSession") == null) {
            notificationManager.createNotificationChannel(new NotificationChannel(
                    "PuffinMediaSession",
                    "Media Session",
                    NotificationManager.IMPORTANCE_LOW));
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "PuffinMediaSession");

        // Below API 24 the incognito notice goes into the content text under a fixed title, and no
        // sub-text is set.
        if (mediaState.incognito) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                notificationBuilder.setContentTitle("A site is playing media");
                notificationBuilder.setSubText("Incognito tab");
            } else {
                notificationBuilder.setContentTitle("Puffin");
                notificationBuilder.setContentText("A site is playing media");
            }
        } else {
            notificationBuilder.setContentTitle(mediaState.title);
            // The separator is added only when both parts are non-empty: "A" and "B" give "A - B",
            // while "A" and "" give "A".
            String artistAndAlbum = mediaState.artist + (!mediaState.artist.isEmpty() && !mediaState.album.isEmpty() ? " - " : "") + mediaState.album;
            // Below API 24 an empty artist and album line is replaced by the origin; otherwise the
            // origin goes into the sub-text.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && artistAndAlbum.isEmpty()) {
                notificationBuilder.setContentText(mediaState.origin);
            } else {
                notificationBuilder.setContentText(artistAndAlbum);
                notificationBuilder.setSubText(mediaState.origin);
            }
        }

        if (mediaState.artwork != null && !mediaState.incognito) {
            notificationBuilder.setLargeIcon(mediaState.artwork);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            if (defaultArtwork == null) {
                defaultArtwork = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_puffin_launcher);
            }
            notificationBuilder.setLargeIcon(defaultArtwork);
        }

        // Order of the buttons in the notification
        int[] actionCodes = new int[] {4, 2, 0, 1, 3, 5};
        // Declared codes in button order; a code's position in this list is the action index that
        // the compact view refers to.
        ArrayList<Integer> actions = new ArrayList<>();

        for (int i = 0; i < 6; i++) {
            int code = actionCodes[i];
            if (mediaState.actions.contains(code)) {
                actions.add(code);
                MediaAction action = this.actions.get(code);
                notificationBuilder.addAction(action.iconResId, action.title, buildServiceIntent(action.action));
            }
        }

        MediaStyle notificationStyle = new MediaStyle();

        if (mediaSession != null) {
            notificationStyle.setMediaSession(mediaSession.getSessionToken());
        }

        int[] compactViewActions;
        // Up to three buttons are all shown in the compact view. With more, the middle slot is
        // play if declared, else pause, flanked by previous and next when both exist, else by seek
        // backward and forward. Example: declared {4, 0, 1, 5} gives the list [4, 0, 1, 5] and
        // compact indices [0, 1, 3].
        if (actions.size() <= 3) {
            compactViewActions = new int[actions.size()];
            for (int i = 0; i < actions.size(); i++) {
                compactViewActions[i] = i;
            }
        } else {
            compactViewActions = new int[3];

            if (actions.contains(0)) {
                compactViewActions[1] = actions.indexOf(0);
            } else {
                compactViewActions[1] = actions.indexOf(1);
            }
            if (actions.contains(4) && actions.contains(5)) {
                compactViewActions[0] = actions.indexOf(4);
                compactViewActions[2] = actions.indexOf(5);
            } else {
                compactViewActions[0] = actions.indexOf(2);
                compactViewActions[2] = actions.indexOf(3);
            }
        }

        notificationStyle.setShowActionsInCompactView(compactViewActions);

        // The cancel button and the swipe delete intent both reach onStartCommand, which pauses
        // and requests a media update.
        notificationStyle.setCancelButtonIntent(buildServiceIntent("NotificationAction.CANCEL"));

        // The explicit cancel button is shown only below API 21.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            notificationStyle.setShowCancelButton(true);
        }

        notificationBuilder.setStyle(notificationStyle);
        notificationBuilder.setShowWhen(false);
        notificationBuilder.setWhen(0);
        notificationBuilder.setSmallIcon(R.drawable.ic_puffin_notification_blink);
        notificationBuilder.setAutoCancel(false);
        notificationBuilder.setLocalOnly(true);
        notificationBuilder.setGroup("PuffinMediaSessionGroup");
        notificationBuilder.setGroupSummary(true);
        // Ongoing while playing, so it cannot be dismissed; once paused it can be swiped away,
        // which sends SWIPE.
        notificationBuilder.setOngoing(mediaState.playing);
        // Incognito notifications are private on the lock screen; others are public.
        notificationBuilder.setVisibility(mediaState.incognito ? NotificationCompat.VISIBILITY_PRIVATE
                : NotificationCompat.VISIBILITY_PUBLIC);

        PendingIntent intent = buildServiceIntent("NotificationAction.SWIPE");
        notificationBuilder.setDeleteIntent(intent);

        Notification notification = notificationBuilder.build();

        // While playing, the service stays in the foreground. When paused, it leaves the
        // foreground but the notification stays posted through notify; from API 26 startForeground
        // is still called first, matching the foreground start used when no service was
        // registered.
        if (mediaState.playing) {
            service.startForeground(NotificationIdGenerator.generateId(-7, "PuffinMediaSession"), notification);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                service.startForeground(NotificationIdGenerator.generateId(-7, "PuffinMediaSession"), notification);
            }
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // DETACH leaves the notification visible after the service leaves the
                    // foreground state.
                    service.stopForeground(Service.STOP_FOREGROUND_DETACH);
                } else {
                    service.stopForeground(false);
                }
            } catch (NullPointerException e) {
            }
            notificationManager.notify(NotificationIdGenerator.generateId(-7, "PuffinMediaSession"), notification);
        }
    }

    /**
     * Button data for one action code: drawable resource, label and the intent action sent to the
     * service.
     */
    public final class MediaAction {
        public String title;
        public String action;
        public int iconResId;

        public MediaAction(int iconResId, String title, String action) {
            this.iconResId = iconResId;
            this.title = title;
            this.action = action;
        }
    }

    /**
     * Receives the expected playing state before and after each dispatched action.
     */
    public interface PlaybackListener {
        void onPlayStateChanged(boolean isPlaying);
    }

    /**
     * Maps each session transport control to dispatchAction with the matching code; stop is
     * ignored.
     */
    private final class MediaSessionCallback extends MediaSessionCompat.Callback {
        @Override
        public void onPause() {
            dispatchAction(1);
        }

        @Override
        public void onPlay() {
            dispatchAction(0);
        }

        @Override
        public void onFastForward() {
            dispatchAction(3);
        }

        @Override
        public void onRewind() {
            dispatchAction(2);
        }

        @Override
        public void onSkipToPrevious() {
            dispatchAction(4);
        }

        @Override
        public void onSkipToNext() {
            dispatchAction(5);
        }

        @Override
        public void onStop() {
        }
    }

    /**
     * Service that shows the notification and turns its intents and the noisy and connectivity
     * broadcasts into actions on the shared manager. It cannot be bound.
     */
    public static final class NotificationService extends Service {
        public NoisyReceiver noisyReceiver;
        public ConnectivityReceiver connectivityReceiver;
        /**
         * Last value of LemonUtilities.usingWiFi, compared on each connectivity broadcast; 1
         * counts as being on WiFi.
         */
        public int lastNetworkType;

        public NotificationService() {
            super();
            noisyReceiver = new NoisyReceiver();
            connectivityReceiver = new ConnectivityReceiver();
        }

        public void onCreate() {
            super.onCreate();
            IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
            registerReceiver(noisyReceiver, intentFilter);
            registerReceiver(connectivityReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            // Sets the baseline, so the first connectivity broadcast is compared with the state
            // when the service was created.
            lastNetworkType = LemonUtilities.usingWiFi();
        }

        public IBinder onBind(Intent intent) {
            return null;
        }

        /**
         * Every path returns START_NOT_STICKY, so the system does not restart the service on its
         * own.
         */
        public int onStartCommand(Intent intent, int flags, int startId) {
            if (instance == null || intent == null) {
                return START_NOT_STICKY;
            }

            String action = intent.getAction();

            // An intent without an action is the start issued by updateNotification; registering
            // and calling it again builds the notification. The identity check skips rebuilding
            // when this service is started again.
            if (action == null) {
                if (instance.service != this) {
                    instance.service = this;
                    instance.updateNotification();
                }
                return START_NOT_STICKY;
            }

            if ("NotificationAction.PLAY".equals(action)) {
                instance.dispatchAction(0);
            } else if ("NotificationAction.PAUSE".equals(action)) {
                instance.dispatchAction(1);
            } else if ("NotificationAction.SEEK_BACKWARD".equals(action)) {
                instance.dispatchAction(2);
            } else if ("NotificationAction.SEEK_FORWARD".equals(action)) {
                instance.dispatchAction(3);
            } else if ("NotificationAction.PREVIOUS_TRACK".equals(action)) {
                instance.dispatchAction(4);
            } else if ("NotificationAction.NEXT_TRACK".equals(action)) {
                instance.dispatchAction(5);
            } else if ("NotificationAction.CANCEL".equals(action) || "NotificationAction.SWIPE".equals(action)) {
                instance.dispatchAction(1);
                BrowserClient.sInstance.requestMediaUpdate();
            }

            return START_NOT_STICKY;
        }

        /**
         * Receivers registered in onCreate are removed first. If the manager still points at this
         * service, the field is cleared, and an active session is paused, so a later
         * updateNotification starts a new service.
         */
        public void onDestroy() {
            unregisterReceiver(connectivityReceiver);
            unregisterReceiver(noisyReceiver);

            MediaSessionManager ins = MediaSessionManager.instance;
            if (ins == null) {
                return;
            }
            if (ins.service != null) {
                ins.service = null;
                if (ins.mediaState.active) {
                    ins.dispatchAction(1);
                    BrowserClient.sInstance.requestMediaUpdate();
                }
            }
            super.onDestroy();
        }

        /**
         * Only a change from WiFi to any other type pauses, and only for an active session whose
         * page did not ask to keep playing off WiFi; the pause goes through the service like a
         * notification button.
         */
        private final class ConnectivityReceiver extends BroadcastReceiver {
            public void onReceive(Context context, Intent intent) {
                int networkType = LemonUtilities.usingWiFi();
                // Pause playback when the device leaves WiFi
                if (lastNetworkType == 1 && networkType != 1 && instance != null && instance.mediaState.active && !instance.mediaState.keepPlayingOffWifi) {
                    intent = new Intent(context, NotificationService.class);
                    intent.setAction("NotificationAction.PAUSE");
                    context.startService(intent);
                }
                // Stored on every broadcast, so rejoining WiFi and leaving it again pauses again.
                lastNetworkType = networkType;
            }
        }
    }
}
