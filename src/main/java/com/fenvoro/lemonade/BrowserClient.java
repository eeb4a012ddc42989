/*
 * Bridges the native browser engine and the Android app. Native code calls the callback methods
 * here to read settings, display metrics, stored credentials, locations and network state. It also
 * reports connection, download, media, notification and web-message events, which are passed to
 * the matching observer lists. Calls the other way go through the native methods, most of them
 * wrapped by small final methods. loadSettings copies preferences into settings, and work for the
 * constructing thread is posted to handler. The constructor fixes the start order: rotation,
 * settings, nni, the first-launch stamp, then the process-wide clipboard, media and notification
 * singletons.
 */
package com.fenvoro.lemonade;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.fenvoro.app.PuffinActivity;
import com.fenvoro.lemonade.mediasession.MediaSessionManager;
import com.fenvoro.lemonade.notifications.ActionInfo;
import com.fenvoro.lemonade.notifications.ExtraInfo;
import com.fenvoro.puffinChatGPT.R;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.chromium.base.ContentUriUtils;
import org.chromium.base.ObserverList;
import org.chromium.base.annotations.CalledByNative;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.LeaveTheaterModeTask;
import unnamed.ShowKeyboardTask;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import unnamed.BuildInfo;
import unnamed.DataSavingModes;
import unnamed.DataUsageLogger;
import unnamed.DownloadHelper;
import unnamed.DownloadChangedEvent;
import unnamed.ProxyAuthRunnable;
import unnamed.EnterTheaterModeTask;
import unnamed.MediaSessionInfo;
import unnamed.BrowserConfig;
import unnamed.HideKeyboardTask;
import unnamed.AppEventBus;
import unnamed.WebPushNotifier;
import unnamed.ClipboardHolder;
import unnamed.FileProviderHelper;

// BrowserClient处理Java<->Native通信中Native这边调用Java的部分
public class BrowserClient implements LocationListener {

    /**
     * Used for system services and preferences throughout; the constructor stores it before
     * anything else reads it.
     */
    public Context context;
    public DownloadHelper helper = new DownloadHelper();

    /**
     * For interact with Puffin native code
     */
    private long mNativeClass = 0;

    public int locationTimeoutMs = 5000;

    /**
     * Browser Stuff
     */
    public ClientHost clientHost;
    /**
     * The app fills each observer list below, and this class only iterates them; a matching native
     * event reaches every registered observer in turn.
     */
    public ObserverList<ConnectionListener> connectionListeners =
            new ObserverList<ConnectionListener>();
    public ObserverList<ClientListener> clientListeners = new ObserverList<>();
    public ObserverList<DownloadListener> downloadListeners = new ObserverList<>();
    public ObserverList<PivotDataListener> pivotDataListeners = new ObserverList<>();
    public ObserverList<PivotIdListener> pivotIdListeners = new ObserverList<>();
    public ObserverList<LifecycleListener> lifecycleListeners = new ObserverList<>();
    public ObserverList<WebMessageHandler> webMessageHandlers = new ObserverList<>();
    public ObserverList<SyncDataListener> syncDataListeners = new ObserverList<>();

    /**
     * Snapshot of preferences taken by loadSettings; the getter callbacks read these fields
     * without touching SharedPreferences, so a changed preference reaches native only after
     * loadSettings runs again.
     */
    public BrowserSettings settings = new BrowserSettings();

    /**
     * A page prepared ahead of time; createBrowserPageNativeCallback hands it out once and clears
     * it, so the next call builds a new page.
     */
    public PuffinPage pendingPage;
    /**
     * Created without a Looper argument, so it posts to the thread that constructs the client; the
     * idle timer, proxy authentication, theater and keyboard tasks and async web-message replies
     * all run there.
     */
    public Handler handler = new Handler();

    public boolean enabled = true;
    /**
     * Result of the last onClientPollNetworkConnectionNativeCallback; false until the first poll.
     */
    public boolean hasNetwork;

    /**
     * Updated only after every connection listener has been told, so during a listener callback
     * this field still holds the previous state; connectionError works the same way.
     */
    public int connectionState = 0;
    public int connectionError = 0;

    /**
     * For interact with LocationListener
     */
    public android.location.LocationManager locationManager = null;

    /**
     * Guards the lookup-and-remove in executeFaviconCallback, so each id is taken by at most one
     * caller.
     */
    public final Object lock = new Object();
    public HashMap<Integer, FaviconCallback> faviconCallbacks = new HashMap<>();

    /**
     * Last rotation passed on; starts as the rotation read in the constructor and lets
     * onDisplayRotated skip events that don't change it.
     */
    public int rotation = Surface.ROTATION_0;
    /**
     * Created only on Lollipop and later; both media paths check it for null, so on older devices
     * media-session events are dropped.
     */
    public MediaSessionManager mediaSessionManager = null;
    /**
     * The single WebPushNotifier, also kept in WebPushNotifier.instance; the notification
     * callbacks use it without a null check, so they rely on the constructor having finished.
     */
    public WebPushNotifier webNotification = null;
    /**
     * Site-permission flags kept only for this process, keyed "host:permission" as built in
     * setSitePermissionRequested.
     */
    public Bundle sessionPermissions = new Bundle();
    /**
     * In-memory credential store used instead of the "credential" preferences on incognito builds;
     * its contents are lost when the process ends.
     */
    public Bundle credentialCache = new Bundle();

    public static BrowserClient sInstance = null;
    /**
     * One shared Runnable, so that startIdleTimer and stopIdleTimer can cancel the same instance
     * with removeCallbacks.
     */
    public final Runnable idleTask = new unnamed.BrowserTask(1, this);
    public static native boolean cv(String str);
    public static native boolean qev(String str);
    private static native void ibp(String str);
    public static native String gct();
    public static native String nativeGetThemeStoreServer();
    public static native int gpl();
    private static native void spde(String str, String str2);
    public static native void ad(String dataDir);
    public static native String nativeGetNPServer();
    public static native String nativeGetClientInfoSubscriptionEmail();
    public static native String nativeGetWebHostServer();
    private static native void scf(boolean z);

    /**
     * Answers an async web message with an error. The pending message of each handler is fetched
     * first, then native gets an empty result and the "Invalid call" error for callbackId. It runs
     * on handler, where onReceiveAsyncWebMessageNativeCallback posts it.
     */
    public static void replyInvalidCall(final long callbackId, BrowserClient browserClient, String name) {
        for (WebMessageHandler wmh : browserClient.webMessageHandlers) {
            wmh.getPendingMessage();
        }

        // and now we notify native about invalid call
        browserClient.nrawm(callbackId, "", "Invalid call");
    }

    /**
     * Only prints a stack trace that carries the current thread id; the exception is never thrown,
     * so execution carries on.
     */
    public static void nativeCrashedNativeCallback() {
        new RuntimeException("crashed here (native trace should follow after the Java trace. "
                + "Please use gdb to attach the process now. TID=" + android.os.Process.myTid() + " )")
                .printStackTrace();
    }

    @SuppressLint("infer")
    public BrowserClient(Context context, BrowserConfig browserConfig, String serverAddress) {
        // Stored first, because loadSettings and the system-service lookups below read it.
        this.context = context;
        clientHost = browserConfig;

        // get display rotation
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        // Initial value that onDisplayRotated compares against; a later event with the same
        // rotation sends nothing to native.
        rotation = display.getRotation();

        if (LemonUtilities.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR1)) {
            // Display events are delivered through handler, so they arrive on the constructing
            // thread.
            DisplayChangeListener listener = new DisplayChangeListener();
            if (LemonUtilities.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR1)) {
                ((DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE)).registerDisplayListener(
                        listener, handler);

            }
        }

        // load browser settings
        loadSettings();

        // nni runs only after loadSettings, so the settings getters already return stored
        // preferences by the time native starts; false is passed as the encoded flag for
        // serverAddress.
        nni(serverAddress, context, false);
        // save first launch time if the first_launch_time key is not exist.
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Written once: the first construction stamps the time, later launches keep it, and the
        // QueryFirstLaunchTime web message returns this text.
        if (sharedPrefs.getString("first_launch_time", null) == null) {
            // Locale.ENGLISH and UTC keep the stamp independent of device language and time zone;
            // the pattern always yields 19 characters such as yyyy-MM-dd HH:mm:ss with ASCII
            // digits.
            DateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            String firstLaunchTime = timeFormat.format(new Date());

            SharedPreferences.Editor prefEditor = sharedPrefs.edit();
            prefEditor.putString("first_launch_time", firstLaunchTime);
            prefEditor.apply();
        }
        // Set FileProviderUtil so that ContentUriUtils.getUriForFile()
        // can function properly
        ContentUriUtils.setFileProviderUtil(new FileProviderHelper(context));

        // Replaces any earlier ClipboardHolder.instance; the holder is shared across the process.
        ClipboardHolder.instance = new ClipboardHolder(context, new EmptyCallback());

        if (LemonUtilities.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
            mediaSessionManager = new MediaSessionManager(context, new PlaybackListener());
        }

        // A second construction in the same process throws here while WebPushNotifier.instance is
        // still set, and by then nni and the singletons above have already run again.
        if (WebPushNotifier.instance != null) {
            throw new IllegalStateException("There must only be a single WebNotification.");
        }
        // Sets the field and the static instance in one step, only after the check above has
        // passed.
        webNotification = WebPushNotifier.instance = new WebPushNotifier(context);
    }

    public native void scd(String key, String value);
    public native String gcl();
    public native byte[] gcle();
    public native void rstsrp(int currentIndex, String[] titles, String[] urls,
                              int width, int height,
                              int pageId, int tabMode, boolean incognito);
    public native boolean sc(String sc_url, String sc_name);
    public native String[] qpd(String address);
    public native String ab();
    private native String glt();
    private native String gli();
    public native int ac();
    public native String n();
    public native String o();
    public native int gcs();
    public native int gus();
    public native boolean gfs();
    public native void f(int faviconId);
    public native void qfav(int faviconId, String url, String title);
    public native void ffav(int faviconId, String url, String title);
    private native void pfsv();
    private native void rfsv();
    public native int qpat();
    public native int gds();
    public native long gcdu();
    public native long gsdu();
    public native void csp();
    public native void rpd();
    private native void soiip(boolean enable);
    private native ServerInfo gsi();
    private native void lcf();
    private native void nativeGrantPermission(int permission);
    private native void nativeRevokePermission(int permission);
    public native boolean qee();
    public native void sp(double lat, double lng, double alt, double accuracy, double bearing, double speed, long time);
    private native void sp(int permission, String resUrl, int option);
    private native void hms();
    public native void cat();
    private native void dmsa(int mode);
    private native void nsmps();
    private native PermissionInfo[] ep(int tabIdx);
    private native void nisvt(String title, String url, String engineUrl);
    public native void spfbir(String referrer);
    public native boolean iire();
    public native void enp(boolean enabled);
    public native void ae(boolean enabled);
    public native void aa();
    private native void nativeSetWindow(long window);
    private native void upsd(String scd, String val);
    public native void cd2ct();
    public native void sswc();
    public native void siga(String domain, String apiKey);
    public native boolean t();

    private native void uci();

    public native void rpa(String hostname, String realm, boolean authenticate);
    private native void nrawm(long callbackId, String result, String error);
    private native void nativeRespodServerNotResponding(boolean inForeground, boolean respond);

    public native boolean qpage();

    public native void nni(String serverAddress, Context context, boolean encoded);
    public native boolean qve();

    public native void a();
    public native void b();

    public native void z(boolean enabled);
    public native void wsl(String portal_src, String portal_url);
    public native void c();
    public native void sc();
    public native void cfs(String scs, String callback);

    public native void a(String url, int width, int height, int pageId, int zoom, int tabMode, boolean vertical, boolean incognito);
    public native void d();
    public native void e();
    public native void rspa();
    public native void g();
    public native void u();
    public native void pic(boolean pro_mode);
    public native String ggd();
    public native String gpi();
    public native boolean iprq();
    public native String lcd(String key);
    public native boolean pfe();
    public native void x(int tabIdx);
    public native void rbe(String action);
    public native void orc();
    public native boolean q();
    public native void sklc(String key, String did);
    public native void rd(String url, String key, String encrypted);
    public native void rc();

    private native void nativeClearAutocompleteData();

    /**
     * With no client listener, native is answered at once with respond=true; otherwise no answer
     * is sent here and it is left to a listener, which can reply through
     * respondServerNotResponding.
     */
    @CalledByNative
    private void notifyServerNotResponding(boolean inForeground) {
        if (clientListeners.size() > 0) {
            for (ClientListener cl : clientListeners) {
                cl.onServerNotResponding(inForeground);
            }
        } else {
            nativeRespodServerNotResponding(inForeground, true);
        }
    }

    /**
     * Reply path for listeners that got onServerNotResponding.
     */
    public final void respondServerNotResponding(boolean inForeground, boolean respond) {
        nativeRespodServerNotResponding(inForeground, respond);
    }

    @CalledByNative
    private void onCloseNotification(String notificationId, String puffinId) {
        // Cancels through the notifier's manager, passing the notification id and -1.
        webNotification.manager.cancel(notificationId, -1);
    }

    @CalledByNative
    private void onDisplayNotification(String notificationId, String scope,
                                      String origin,
                                      boolean incognito,
                                      String title,
                                      String body,
                                      int[] vibrationPattern,
                                      long timestamp,
                                      boolean renotify,
                                      boolean silent,
                                      Bitmap image,
                                      Bitmap icon,
                                      Bitmap badge,
                                      ActionInfo[] actions,
                                      ExtraInfo extraInfo) {
        // Passes every field through unchanged to the notifier created in the constructor.
        webNotification.showNotification(notificationId, scope, origin, incognito, title,
                body, vibrationPattern, timestamp, renotify, silent,
                image, icon, badge, actions, extraInfo);
    }

    @CalledByNative
    private void onMediaSessionInfoChangedNativeCallback(boolean active, boolean playing, boolean incognito,
                                                 boolean keepPlayingOffWifi, String title,
                                                 String artist, String album,
                                                 String origin, Bitmap artwork, int[] actions) {

        // A fresh state object is built each time instead of editing the current one, so
        // oldMediaState below still holds the previous values for comparison.
        MediaSessionInfo newMediaState = new MediaSessionInfo();
        newMediaState.active = active;
        newMediaState.playing = playing;
        newMediaState.incognito = incognito;
        newMediaState.keepPlayingOffWifi = keepPlayingOffWifi;
        newMediaState.title = title;
        newMediaState.artist = artist;
        newMediaState.album = album;
        newMediaState.origin = origin;
        newMediaState.artwork = artwork;

        // Every action code from native is appended to the new state; an empty array leaves the
        // list empty.
        for (int i : actions) {
            newMediaState.actions.add(i);
        }

        if (mediaSessionManager != null) {
            // Keep the previous state before it is replaced; the paused-at-last check needs it.
            MediaSessionInfo oldMediaState = mediaSessionManager.mediaState;
            mediaSessionManager.mediaState = newMediaState;
            // The session and the notification are refreshed from the new state before any forced
            // pause is dispatched.
            mediaSessionManager.updateMediaSession();
            mediaSessionManager.updateNotification();

            // Read back from the manager, so the checks below see the state as it stands after the
            // two updates.
            newMediaState = mediaSessionManager.mediaState;
            if (newMediaState.active) {
                if (!mediaSessionManager.enabled) {
                    // force pause
                    mediaSessionManager.dispatchAction(1);
                    sInstance.requestMediaUpdate();
                } else {
                    // Example: old state active and playing, new state active but not playing, so
                    // one pause is dispatched; if the old state was already paused, nothing is
                    // sent.
                    if (oldMediaState.active && oldMediaState.playing && !newMediaState.playing) {
                        // paused at last
                        mediaSessionManager.dispatchAction(1);
                    }
                }
            }

            // Runs on every update, whether or not a pause was dispatched, so the host always gets
            // the current isPlaying value.
            mediaSessionManager.host.onPlayStateChanged(mediaSessionManager.isPlaying());
        }
    }

    /**
     * Does nothing when the manager is absent or the flag is unchanged, so repeated calls with the
     * same value don't refresh the session or notification.
     */
    public final void setMediaSessionEnabled(boolean enable) {
        if (mediaSessionManager != null && enable != mediaSessionManager.enabled) {
            mediaSessionManager.enabled = enable;
            mediaSessionManager.updateMediaSession();
            mediaSessionManager.updateNotification();
            // Only an active session is paused; disabling while nothing is active changes just the
            // flag and the notification.
            if (!mediaSessionManager.enabled && mediaSessionManager.mediaState.active) {
                // force pause
                mediaSessionManager.dispatchAction(1);
                sInstance.requestMediaUpdate();
            }
            mediaSessionManager.host.onPlayStateChanged(mediaSessionManager.isPlaying());
        }
    }

    @CalledByNative
    private void onNotifyFreemiumEvent(int eventType, long extra) {
        // Wraps eventType in a DownloadChangedEvent and posts it on the app-wide bus.
        AppEventBus.getInstance(LemonUtilities.appContext).post(new DownloadChangedEvent(eventType));
    }

    @CalledByNative
    private void onNotifyIAPSubscriptionVerificationResult(int code, long purchaseTime) {
        // Posts a BuildInfo on the app-wide bus, the same event that both subscription callbacks
        // below post.
        AppEventBus.getInstance(LemonUtilities.appContext).post(new BuildInfo());
    }

    @CalledByNative
    private void onReportWebappDataSavingStats(String commonwareParams, long appFullWeb, long totalAppDateDataUsed) {
    }

    @CalledByNative
    private void onSubscriptionActivate(String productId, String chartEncoder) {
        // Activation and deactivation post the same BuildInfo event, so a subscriber cannot tell
        // them apart from the event alone.
        AppEventBus.getInstance(LemonUtilities.appContext).post(new BuildInfo());
    }

    @CalledByNative
    private void onSubscriptionDeactivate() {
        AppEventBus.getInstance(LemonUtilities.appContext).post(new BuildInfo());
    }

    /**
     * Hashes the signing certificate. The signature bytes are parsed as X.509, the certificate's
     * encoded form goes through SHA-256, and the 32-byte digest becomes 44 Base64 characters. trim
     * strips the newline that Base64.DEFAULT appends.
     */
    public String computeAppSignatureDigestNativeCallback(Signature any) {
        InputStream certStream = new ByteArrayInputStream(any.toByteArray());

        CertificateFactory certFactory = null;
        try {
            certFactory = CertificateFactory.getInstance("X509");
        } catch (CertificateException e) {
            e.printStackTrace();
        }

        X509Certificate cert = null;
        // A missing factory leaves cert null instead of throwing.
        if (certFactory != null) {
            try {
                cert = (X509Certificate) certFactory.generateCertificate(certStream);
            } catch (CertificateException e) {
                e.printStackTrace();
            }
        }

        String b64Digest = "";

        try {
            MessageDigest certDigest = MessageDigest.getInstance("SHA-256");
            // Starts empty, so a certificate that could not be parsed gives an empty byte array
            // that is encoded without being hashed.
            byte[] certBinary = new byte[0];
            if (cert != null) {
                certBinary = certDigest.digest(cert.getEncoded());
            }
            b64Digest = Base64.encodeToString(certBinary, Base64.DEFAULT).trim();
        } catch (NoSuchAlgorithmException | CertificateEncodingException e) {
            e.printStackTrace();
        }

        // Failures above are printed and swallowed, so the caller gets a string rather than a
        // checked exception.
        return b64Digest;
    }

    public PuffinPage createBrowserPageNativeCallback(boolean incognito, int clientState,
                                                      boolean jsState, boolean enableNativeOverview) {

        // A prepared page takes priority over everything else and is used only once.
        if (pendingPage != null) {
            PuffinPage page = pendingPage;
            pendingPage = null;
            return page;
        }

        // The cast assumes clientHost is the BrowserConfig given to the constructor; any other
        // ClientHost would throw ClassCastException here.
        BrowserConfig browserConfig = (BrowserConfig) this.clientHost;

        PuffinActivity activity = null;
        // try to find an existing activity that holds a page for the client state
        for (PuffinActivity host : browserConfig.lifecycleManager.puffinActivities) {
            if (host.getPage(clientState) != null) {
                activity = host;
                break;
            }
        }

        // otherwise, use the primary activity
        if (activity == null) {
            unnamed.PuffinLifecycleManager registry = browserConfig.lifecycleManager;
            // While the registry needs a restore, no page is created even if a primary activity
            // exists.
            activity = registry.needsRestore ? null : registry.primaryActivity;
        }

        // Null goes back to native when neither search found an activity.
        if (activity == null) {
            return null;
        }

        PuffinPage.PageParams params = new PuffinPage.PageParams(
                activity,
                activity.getSingleTab(),
                -1,
                incognito,
                false);

        // jsState picks the third constructor argument the other way round: true passes false and
        // false passes true.
        if (jsState) {
            return new PuffinPage(params, null, false, null);
        } else {
            return new PuffinPage(params, null, true, null);
        }
    }

    public void onClientDidRemovePageNativeCallback(PuffinPage page) {
    }

    /**
     * Every sync listener gets the same onSyncDataRequired call whatever dataType names.
     */
    public void onRequireToUpdatePuffinSyncDataNativeCallback(String dataType) {
        for (SyncDataListener sdl : syncDataListeners) {
            sdl.onSyncDataRequired();
        }
    }

    /**
     * Example: highAccuracy false on a phone with the network provider off picks GPS with 10 s and
     * 100 m. TV builds stay on the network provider even when highAccuracy is set.
     */
    public void enableLocationProviderNativeCallback(boolean enable, boolean highAccuracy) {
        if (enable) {
            // Use a 10 second minimum time and a 100 meter minimum distance between
            // location updates. For highAccuracy, the update period is shorter (5s)
            // and the minimum distance is 1 meter.
            long minTime = 10000;
            float minDistance = 100;
            if (highAccuracy) {
                minTime = 5000;
                minDistance = 1;
            }
            // The manager is fetched lazily and kept; the SecurityException path clears it so the
            // next enable fetches it again.
            if (locationManager == null)
                locationManager = (android.location.LocationManager) context
                        .getSystemService(Context.LOCATION_SERVICE);
            String provider = android.location.LocationManager.NETWORK_PROVIDER;
            if (!LemonUtilities.isTvBuild() && (highAccuracy
                    || !locationManager
                    .isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER))) {
                provider = android.location.LocationManager.GPS_PROVIDER;
            }
            try {
                // When the chosen provider is off, nothing is registered, no location is reported,
                // and native is not told.
                if (locationManager.isProviderEnabled(provider)) {
                    // Report last known location, if within the update period.
                    Location location = locationManager.getLastKnownLocation(provider);
                    long currentTime = System.currentTimeMillis();

                    // Example: with highAccuracy (5000 ms), a fix taken 3 s ago is reported at
                    // once and one taken 7 s ago is not; the update request follows either way.
                    if (location != null
                            && (currentTime - location.getTime() < minTime)) {
                        reportLocation(location);
                    }
                    // Register for an updated location
                    locationManager.requestLocationUpdates(provider, minTime, minDistance, this);
                }
            } catch (SecurityException e) {
                // A missing location permission ends in removeUpdates and a null manager instead
                // of an exception reaching native.
                locationManager.removeUpdates(this);
                locationManager = null;
            }
        } else {
            if (locationManager != null) {
                // Disabling keeps the manager for reuse; before the first enable there is no
                // manager and nothing to remove.
                locationManager.removeUpdates(this);
            }
        }
    }

    /**
     * Hands latitude, longitude, altitude, accuracy, bearing, speed and fix time to sp in that
     * order; accuracy, bearing and speed are widened from float to double.
     */
    public final void reportLocation(Location location) {
        sp(location.getLatitude(), location.getLongitude(), location.getAltitude(), location.getAccuracy(),
                location.getBearing(), location.getSpeed(), location.getTime());
    }

    /**
     * Updates requested in enableLocationProviderNativeCallback arrive here, because this client
     * is the registered listener.
     */
    @Override
    public final void onLocationChanged(Location location) {
        reportLocation(location);
    }

    @Override
    public final void onProviderDisabled(String provider) {
    }

    @Override
    public final void onProviderEnabled(String provider) {
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * The key joins host and permission with a colon, so host h and permission p give "h:p".
     * Session-only flags go into sessionPermissions and vanish with the process; the others go to
     * the "HasRequestedSitePermission" preferences.
     */
    public final void setSitePermissionRequested(String host, String permission, boolean sessionOnly,
                                                 boolean requested) {
        String key = String.format("%s:%s", host, permission);
        if (sessionOnly) {
            sessionPermissions.putBoolean(key, requested);
        } else {
            context.getSharedPreferences("HasRequestedSitePermission", Context.MODE_PRIVATE).edit()
                    .putBoolean(key, requested).apply();
        }
    }

    /**
     * Lookup and removal happen together under lock, so a callback fires at most once per id; a
     * second call with the same id, or an unknown id, does nothing.
     */
    @CalledByNative
    public void executeFaviconCallback(int id, int cbtype, String scb) {
        FaviconCallback cb = null;
        synchronized (lock) {
            cb = faviconCallbacks.get(id);
            if (cb != null) {
                faviconCallbacks.remove(id);
            }
        }

        // onComplete runs after the synchronized block, so it does not run while lock is held.
        if (cb != null) {
            cb.onComplete();
        }
    }

    /**
     * Returns the count stored by setCheckNativeCallback, or 0 if none was stored.
     */
    public int getCheckNativeCallback() {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        int ret = sharedPrefs.getInt("li_check_times", 0);
        return ret;
    }

    /**
     * Reads the bundled "server_addresses" asset through the BrowserConfig's context; when
     * clientHost is null the result is an empty string.
     */
    @CalledByNative
    public String getDefaultServerAddressDataForEnterpriseNativeCallback() {
        String str = "";
        if (clientHost != null) {
            AssetManager am = ((BrowserConfig) clientHost).context.getResources().getAssets();

            BufferedReader bir = null;
            String line = null;

            StringBuffer buf = new StringBuffer();
            InputStream in = null;
            try {
                in = am.open("server_addresses");

                bir = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                // Each line is joined back with '\n', so the result ends with a newline whenever
                // the asset has a line, and CRLF endings come out as LF.
                while ((line = bir.readLine()) != null) {
                    buf.append(line);
                    buf.append('\n');
                }
            } catch (IOException e) {
                // On a read error the partial text is dropped and an empty string is returned.
                buf = new StringBuffer();
            } finally {
                // Closes the asset stream whether reading succeeded or not.
                LemonUtilities.closeQuietly(in);
            }

            str = buf.toString();
        }
        return str;
    }

    /**
     * Every async web message is answered with the Invalid call error, on the handler thread
     * rather than on the native caller's thread.
     */
    @CalledByNative
    private void onReceiveAsyncWebMessageNativeCallback(String message, long reqId) {
        // reply on the handler's thread
        handler.post(() -> replyInvalidCall(reqId, this, message));
    }

    @CalledByNative
    public int getDeviceHeightNativeCallback() {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point outPoint = new Point();
        display.getSize(outPoint);
        // includes window decorations (statusbar bar/menu bar)
        display.getRealSize(outPoint);
        // The real size follows the current rotation, so height and width swap when the device
        // turns.
        return outPoint.y;
    }

    @CalledByNative
    public int getDeviceWidthNativeCallback() {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point outPoint = new Point();
        display.getSize(outPoint);
        // includes window decorations (statusbar bar/menu bar)
        display.getRealSize(outPoint);
        return outPoint.x;
    }

    /**
     * Masking screenLayout gives the size class constant, e.g. SCREENLAYOUT_SIZE_LARGE (3) for a
     * large screen, or 0 when the size is undefined.
     */
    public int getScreenSizeNativeCallback() {
        return LemonUtilities.appContext.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK;
    }

    public boolean getAdBlockerSettingNativeCallback() {
        return settings.adBlocker;
    }

    public boolean getOverflowScrollSettingNativeCallback() {
        return settings.overflowScroll;
    }

    public boolean getForceEnableZoomSettingNativeCallback() {
        return settings.forceEnableZoom;
    }

    public boolean getSavePasswordSettingNativeCallback() {
        return settings.savePassword;
    }

    public boolean getDNTSettingNativeCallback() {
        return settings.doNotTrack;
    }

    public int getCustomizedFontSizeNativeCallback() {
        return settings.customFontSize;
    }

    public int getFlashModeSettingNativeCallback() {
        return settings.flashMode;
    }

    public int getFlashQualitySettingNativeCallback() {
        return settings.flashQuality;
    }

    public boolean getPopupBlockSettingNativeCallback() {
        return settings.popupBlock;
    }

    /**
     * Fixed at false, whatever the preferences hold; getDoubleTapToZoomSettingNativeCallback below
     * is fixed the same way.
     */
    public boolean getTextReflowSettingNativeCallback() {
        return false;
    }

    public boolean getEnableFixedPositionSettingNativeCallback() {
        return settings.fixedPosition;
    }

    public boolean getEnableImgCompressionNativeCallback() {
        return settings.imageCompression;
    }

    /**
     * Academy builds always use a fixed search template with a {keywords} placeholder. Other
     * builds use the stored default_search_engine_url, which loadSettings defaults to an empty
     * string.
     */
    public String getSearchEngineNativeCallback() {
        return LemonUtilities.isAcademyBuild()
                ? "http://www.search.example/PuffinAcademy/search/?q={keywords}"
                : settings.defaultSearchEngineUrl;
    }

    public int getImgCompressionOccasionNativeCallback() {
        return settings.imageCompressionOccasion;
    }

    public int getImgCompressionLevelNativeCallback() {
        return settings.imageCompressionLevel;
    }

    public boolean getMobileBrowserSettingNativeCallback() {
        return settings.mobileBrowser;
    }

    public float getScreenDensityNativeCallback() {
        return LemonUtilities.getDensity();
    }

    public boolean getAutoSaveCookieSettingNativeCallback() {
        return settings.autoSaveCookie;
    }

    public boolean getDoubleTapToZoomSettingNativeCallback() {
        return false;
    }

    public boolean isNightModeNativeCallback() {
        return settings.nightMode;
    }

    public float getDefaultZoomFactorSettingNativeCallback() {
        return settings.defaultZoomFactor;
    }

    public boolean getHttpTunnelSettingNativeCallback() {
        return settings.httpTunnel;
    }

    public boolean getHttpTunnelFallbackSettingNativeCallback() {
        return settings.httpTunnelFallback;
    }

    public boolean getProxyErrorFallbackSettingNativeCallback() {
        return settings.proxyErrorFallback;
    }

    public String getClientVersionNativeCallback() {
        return LemonUtilities.getClientVersion();
    }

    public String getDeviceIdNativeCallback() {
        return LemonUtilities.getDeviceId();
    }

    public void onConnectionStateChangedNativeCallback(int state) {
        for (ConnectionListener cl : connectionListeners) {
            cl.onConnectionStateChanged(state);
        }
        this.connectionState = state;
    }

    public void onReportConnectionErrorNativeCallback(int error) {
        for (ConnectionListener cl : connectionListeners) {
            cl.onConnectionError(error);
        }
        this.connectionError = error;
    }

    /**
     * Connection codes 0 and 2 count as good. For example, 2 gives onClientConnected(true) and
     * then onConnected on every connection listener. 1 gives onClientConnected(false) and no
     * onConnected.
     */
    public void onClientDidConnectNativeCallback(int scContentData) {
        for (ClientListener cl : clientListeners) {
            cl.onClientConnected(scContentData == 0 || scContentData == 2);
        }

        if (scContentData == 0 || scContentData == 2) {
            for (ConnectionListener cl : connectionListeners) {
                cl.onConnected();
            }
        }
    }

    /**
     * Recomputed on each poll: true only when an active network exists and reports itself
     * available; a missing ConnectivityManager counts as no network.
     */
    public boolean onClientPollNetworkConnectionNativeCallback() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            hasNetwork = activeNetworkInfo != null && activeNetworkInfo.isAvailable();
        } else {
            hasNetwork = false;
        }
        return hasNetwork;
    }

    /**
     * Always false; native requests to install, query or uninstall apps all get false from these
     * three callbacks.
     */
    @CalledByNative
    public boolean onInstallAppNativeCallback(String appPackage) {
        return false;
    }

    @CalledByNative
    public boolean onIsAppInstalledNativeCallback(String appPackage) {
        return false;
    }

    @CalledByNative
    public boolean onUninstallAppNativeCallback(String appPackage) {
        return false;
    }

    public void onRequireUpgradeNativeCallback(String version, String downloadUrl) {
        for (ClientListener cl : clientListeners) {
            cl.onRequireUpgrade(version, downloadUrl);
        }
    }

    public void onSuggestUpgradeNativeCallback(String version, String downloadUrl) {
        for (ClientListener cl : clientListeners) {
            cl.onSuggestUpgrade(version, downloadUrl);
        }
    }


    /**
     * Incognito builds delete only from credentialCache and other builds from the "credential"
     * preferences. A key stored with an empty value counts as absent: false is returned and the
     * entry stays.
     */
    public boolean onBrowserClientDeleteCredentialNativeCallback(String key) {

        if (LemonUtilities.isIncognitoBuild()) {
            // On incognito mode, credentials are only kept in memory.
            if (credentialCache.containsKey(key)) {
                credentialCache.remove(key);
                return true;
            }
            return false;
        }

        SharedPreferences prefs =
                context.getSharedPreferences("credential", Context.MODE_PRIVATE);
        String credential = prefs.getString(key, "");
        if (credential.equals("")) {
            return false;
        } else {
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(key);
            editor.apply();
            return true;
        }
    }

    /**
     * A missing key gives an empty string from either store.
     */
    public String onBrowserClientLoadCredentialNativeCallback(String key) {

        if (LemonUtilities.isIncognitoBuild()) {
            // On incognito mode, the credential is read from memory.
            return credentialCache.getString(key, "");
        }

        SharedPreferences prefs =
                context.getSharedPreferences("credential", Context.MODE_PRIVATE);
        return prefs.getString(key, "");
    }

    /**
     * Overwrites any earlier value for key; apply writes the file in the background, but a
     * following load already sees the new value in memory.
     */
    public void onBrowserClientSaveCredentialNativeCallback(String key, String value) {

        if (LemonUtilities.isIncognitoBuild()) {
            // On incognito mode, the credential will be cached in memory.
            credentialCache.putString(key, value);
            return;
        }

        SharedPreferences prefs =
                context.getSharedPreferences("credential", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();

    }

    /**
     * Every download listener gets the raw native values; nothing is filtered by uuid.
     */
    public void onBrowserClientSetDownloadProgressNativeCallback(String uuid, long size, float progress) {
        for (DownloadListener dl : downloadListeners) {
            dl.onDownloadProgress(uuid, size, progress);
        }
    }

    public void onBrowserClientSetDownloadStateNativeCallback(String uuid, String filename, String stage, String errorCode, String path) {
        for (DownloadListener dl : downloadListeners) {
            dl.onDownloadStateChanged(uuid, filename, stage, errorCode, path);
        }
    }

    /**
     * The user agent of the active page, used when downloads are resumed; "" while no page is
     * active.
     */
    public String userAgent() {
        PuffinPage page = PuffinPage.activePage;
        return page != null ? page.nativeGetUserAgent() : "";
    }

    private native void onfclk(String notificationId, String origin, String scope, boolean incognito, int actionIndex, String reply);

    private native void onfclz(String notificationId, String origin, boolean incognito, boolean byUser);

    /**
     * Forwards a click to native with the chosen action index and any reply text.
     */
    public final void onNotificationClicked(String notificationId, String origin, String scope, boolean incognito, int actionIndex, String reply) {
        onfclk(notificationId, origin, scope, incognito, actionIndex, reply);
    }

    public final void onNotificationClosed(String notificationId, String origin, boolean incognito, boolean byUser) {
        onfclz(notificationId, origin, incognito, byUser);
    }

    /**
     * The four commands are matched case-insensitively and run as tasks on handler; any other text
     * goes to every web message handler's onWebNotification.
     */
    @CalledByNative
    public void onReceiveWebNotification(String msg) {
        if (msg.equalsIgnoreCase("EnterTheaterMode")) {
            handler.post(new EnterTheaterModeTask(0, this));
        } else if (msg.equalsIgnoreCase("LeaveTheaterMode")) {
            handler.post(new LeaveTheaterModeTask(2, this));
        } else if (msg.equalsIgnoreCase("ShowKeyboard")) {
            handler.post(new ShowKeyboardTask(2, this));
        } else if (msg.equalsIgnoreCase("HideKeyboard")) {
            handler.post(new HideKeyboardTask(1, this));
        } else {
            for (WebMessageHandler wmh : webMessageHandlers) {
                wmh.onWebNotification();
            }
        }
    }

    public final void onMediaSessionAction(int action) {
        dmsa(action);
    }

    public final void notifyMediaPlayback() {
        nsmps();
    }

    /**
     * The forced-pause paths in the media session code also use this to ask native for a fresh
     * media state.
     */
    public final void requestMediaUpdate() {
        hms();
    }

    public void onPivotDataChangedNativeCallback() {
        for (PivotDataListener pbl : pivotDataListeners) {
            pbl.onPivotDataChanged();
        }
    }

    public void licenseCheckFailedNativeCallback(boolean retryAble, boolean retry) {
    }

    @CalledByNative
    public void onServerAddressUpdateNativeCallback() {
    }

    @CalledByNative
    public void onMemoryPressureNativeCallback() {
        for (ClientListener cl : clientListeners) {
            cl.onMemoryPressure();
        }
    }

    public final void checkLicense() {
        lcf();
    }

    /** Starts the client, as resuming it from its initial state; also how it reconnects. */
    public final void start() {
        rc();
    }

    /** After ms without an activity, every lifecycle listener is paused (BrowserTask kind 1). */
    public final void startIdleTimer(int ms) {
        // Removing first keeps at most one pending run, so each call restarts the countdown from
        // ms.
        handler.removeCallbacks(idleTask);
        handler.postDelayed(idleTask, ms);
    }

    public final void stopIdleTimer() {
        // Cancels a pending idle run; nothing happens when none is queued.
        handler.removeCallbacks(idleTask);
    }

    /**
     * The user declined the suggested upgrade. The engine takes no reply for it, so nothing is
     * sent; the dialog is already gone.
     */
    public final void onUpgradeDismissed() {
    }

    /** Has native read the settings again, e.g. after the night mode changed. */
    public final void refreshUiMode() {
        c();
    }

    public void onBookmarkExportNativeCallback() {
    }

    /**
     * Always false; bookmark import is not handled here.
     */
    public boolean onBookmarkImportNativeCallback(String fn) {
        return false;
    }

    public void onWarnMemoryLimitNativeCallback(int limitInMB) {
    }

    public void onPivotPuffinFBInstallReferrerSetNativeCallback() {
    }

    public void onPivotPuffinIdChangedNativeCallback() {
        // Proxy credentials are sent again before the listeners hear about the new id.
        uploadProxyCredentials();

        for (PivotIdListener pbl : pivotIdListeners) {
            pbl.onPivotIdChanged();
        }
    }

    // Answers web messages sent from native
    public String onReceiveWebMessageNativeCallback(String webMessage) {

        // "QueryDataSavingsSummary;start_date=…;end_date=…" returns one JSON object of totals, and
        // the Details form returns one object per logged day. These two and QueryFirstLaunchTime
        // match by case-sensitive prefix. GetADID and IsGooglePlayServicesAvailable match the
        // whole text, ignoring case. Anything else goes to the web message handlers.
        boolean isQueryData = webMessage.startsWith("QueryDataSavingsSummary");
        boolean isQueryDetails = webMessage.startsWith("QueryDataSavingsDetails");
        if (isQueryData || isQueryDetails) {
            // Segment 0 is the command itself, so the loop starts at 1. A segment without exactly
            // one '=' is skipped, e.g. "start_date" alone or "a=b=c".
            String[] parameters = webMessage.split(";");

            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            // Both stay null unless a matching parameter parses as yyyy-MM-dd, and they go to
            // DataUsageLogger.isInRange as they are.
            Date startDate = null, endDate = null;

            for (int i = 1; i < parameters.length; i++) {
                String[] keyValuePair = parameters[i].split("=");
                if (keyValuePair.length == 2) {
                    if (keyValuePair[0].equalsIgnoreCase("start_date")) {
                        try {
                            startDate = df.parse(keyValuePair[1]);
                        } catch (ParseException e) {
                            // leave the start date unset
                        }
                    } else if (keyValuePair[0].equalsIgnoreCase("end_date")) {
                        try {
                            endDate = df.parse(keyValuePair[1]);
                        } catch (ParseException e) {
                            // leave the end date unset
                        }
                    }
                }
            }

            // Created on demand; the byte counts themselves come from the DataUsageLogger
            // preferences below.
            if (DataUsageLogger.instance == null) {
                DataUsageLogger.instance = new DataUsageLogger();
            }
            SharedPreferences usagePrefs =
                    LemonUtilities.appContext.getSharedPreferences("DataUsageLogger", Context.MODE_PRIVATE);

            if (isQueryData) {
                long originalBytes = 0;
                long downloadBytes = 0;
                for (Map.Entry<String, ?> entry : usagePrefs.getAll().entrySet()) {
                    String key = entry.getKey();
                    if (key.startsWith("log_data_client_used_date_")) {
                        // The prefix is 26 characters long and starts the key, so this keeps only
                        // the day part, which also names the matching server-side key.
                        String date = key.substring(key.indexOf("log_data_client_used_date_") + 26);
                        if (DataUsageLogger.isInRange(date, startDate, endDate)) {
                            // The client value is parsed from its text form; a day with no server
                            // entry counts as 0 server bytes.
                            long clientBytes = Long.parseLong(entry.getValue().toString());
                            long serverBytes = usagePrefs.getLong("log_data_server_used_date_" + date, 0);
                            // DownloadBytes sums client-side bytes and OriginalBytes sums
                            // server-side bytes over the days in range; e.g. two days of 100/400
                            // and 50/200 client/server bytes give 150 and 600.
                            downloadBytes += clientBytes;
                            originalBytes += serverBytes;
                        }
                    }
                }
                JSONObject summary = new JSONObject();
                try {
                    summary.put("OriginalBytes", originalBytes);
                    summary.put("DownloadBytes", downloadBytes);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return summary.toString();
            } else {
                // Days appear in the order of the map returned by getAll; nothing sorts them.
                JSONArray details = new JSONArray();
                for (Map.Entry<String, ?> entry : usagePrefs.getAll().entrySet()) {
                    String key = entry.getKey();
                    if (key.startsWith("log_data_client_used_date_")) {
                        String date = key.substring(key.indexOf("log_data_client_used_date_") + 26);
                        if (DataUsageLogger.isInRange(date, startDate, endDate)) {
                            long clientBytes = Long.parseLong(entry.getValue().toString());
                            long serverBytes = usagePrefs.getLong("log_data_server_used_date_" + date, 0);
                            JSONObject day = new JSONObject();
                            try {
                                day.put("Date", date);
                                day.put("OriginalBytes", serverBytes);
                                day.put("DownloadBytes", clientBytes);
                                details.put(day);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                return details.toString();
            }
        } else if (webMessage.startsWith("QueryFirstLaunchTime")) {
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            // An empty string when no launch time has been stored.
            return sharedPrefs.getString("first_launch_time", "");
        } else if (webMessage.equalsIgnoreCase("GetADID")) {
            return "";
        } else if (webMessage.equalsIgnoreCase("IsGooglePlayServicesAvailable")) {
            int resultCode;
            boolean isUserResolvableError = false;
            try {
                // Example: a device that needs a services update gives the
                // SERVICE_VERSION_UPDATE_REQUIRED code with isUserResolvableError true; any other
                // failing code outside the four listed gives false.
                resultCode = GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(LemonUtilities.appContext,
                        GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE);
                if (resultCode != ConnectionResult.SUCCESS) {
                    // result codes the user can resolve
                    isUserResolvableError = resultCode == ConnectionResult.SERVICE_MISSING
                            || resultCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                            || resultCode == ConnectionResult.SERVICE_DISABLED
                            || resultCode == ConnectionResult.SERVICE_INVALID;
                }
            } catch (Exception e) {
                // Any exception from the availability check is reported as an internal error with
                // isUserResolvableError left false.
                resultCode = ConnectionResult.INTERNAL_ERROR;
            }

            // The JSON is built by hand; both values are a number and a boolean, so nothing needs
            // escaping.
            return "{"
                    + "\"resultCode\":" + resultCode + ","
                    + "\"isUserResolvableError\":" + isUserResolvableError
                    + "}";
        } else {
            // The first handler that returns non-null answers, and later handlers are not asked;
            // with no handler or no answer, null goes back to native.
            for (WebMessageHandler wmh : webMessageHandlers) {
                String ret = wmh.getWebMessageReply();
                if (ret != null) {
                    return ret;
                }
            }
            return null;
        }
    }

    /**
     * Example: 4,000,000 blocks of 4096 bytes make 16,384,000,000 bytes, or 15,625 MB, so the
     * large cache is used. The float cast comes before the multiply, so the product is not
     * computed in int.
     */
    public boolean useLargeImageCacheNativeCallback() {
        String absolutePath = Environment.getDataDirectory().getAbsolutePath();
        StatFs fs = new StatFs(absolutePath);
        // use the large cache when the data partition holds at least 2048 MB
        return (float) fs.getBlockCount() * fs.getBlockSize() / 1.048576E06F >= 2048.0;
    }

    /**
     * Copies preferences into settings, using defaults for missing keys, and calls c() only once
     * every field below is set. The constructor runs it before nni; later calls refresh the
     * snapshot.
     */
    public final void loadSettings() {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        this.settings.homePage = sharedPrefs
                .getString("set_home_page", context.getString(R.string.default_homepage));

        this.settings.defaultSearchEngineUrl =
                sharedPrefs.getString("default_search_engine_url", "");

        LemonUtilities.getDelegate();

        // flashMode is the index of the stored value in pref_flash_mode_values; a value not in the
        // array falls back to 1.
        String value = sharedPrefs.getString("flash_mode", "AUTO");
        CharSequence[] flashModes = context.getResources()
                .getTextArray(R.array.pref_flash_mode_values);
        int i = 0;
        for (; i < flashModes.length; i++) {
            if (flashModes[i].equals(value)) {
                break;
            }
        }
        if (i == flashModes.length)
            i = 1;

        this.settings.flashMode = i;

        value = sharedPrefs.getString("flash_quality", "MEDIUM");
        flashModes = context.getResources()
                .getTextArray(R.array.pref_flash_quality_values);
        // flashQuality maps array index 0, 1, 2 to 5, 3, 1; an unmatched value keeps the starting
        // 1.
        int quality = 1;
        for (i = 0; i < flashModes.length; i++) {
            if (flashModes[i].equals(value)) {
                quality = 5 - i * 2;
                break;
            }
        }
        this.settings.flashQuality = quality;
        // The stored flag asks for desktop mode, so it is inverted; academy and desktop builds
        // default to desktop mode.
        this.settings.mobileBrowser = !sharedPrefs.getBoolean("request_desktop_mode",
                LemonUtilities.isAcademyBuild() || LemonUtilities.isDesktopBuild());
        this.settings.popupBlock = sharedPrefs.getBoolean("block_popup_windows", true);
        // Incognito builds turn the ad blocker on by default.
        this.settings.adBlocker = sharedPrefs
                .getBoolean("enable_ad_blocker", LemonUtilities.isIncognitoBuild());
        this.settings.forceEnableZoom = sharedPrefs.getBoolean("enable_force_enable_zoom", false);
        this.settings.savePassword = sharedPrefs.getBoolean("enable_save_password", true);
        this.settings.doNotTrack = sharedPrefs.getBoolean("enable_do_not_track", false);
        // Not read from preferences: always on.
        this.settings.overflowScroll = true;
        this.settings.httpTunnel = sharedPrefs.getBoolean("enable_http_tunnel", false);
        this.settings.httpTunnelFallback = sharedPrefs.getBoolean("enable_http_tunnel_fallback", false);
        this.settings.proxyErrorFallback = sharedPrefs.getBoolean("enable_proxy_error_fallback", true);
        LemonUtilities.getDelegate();
        value = sharedPrefs.getString("settings_data_savings_mode", "DEFAULT");
        int dataSavingMode = unnamed.DataSavingModes.parseMode(value);
        // Read in every mode; only the compression switch and the occasion depend on the data
        // saving mode.
        this.settings.imageCompressionLevel = sharedPrefs.getInt("image_compression_level", 30);

        // Ordinals 0 and 1 force compression on, with default occasions 2 and 3. Ordinal 2 leaves
        // it to enable_image_compression (default off), with default occasion 0. Any other ordinal
        // leaves both fields as they were.
        switch (DataSavingModes.ordinal(dataSavingMode)) {
            case 0:
                this.settings.imageCompression = true;
                this.settings.imageCompressionOccasion = sharedPrefs
                        .getInt("image_compression_occasion", 2);
                break;
            case 1:
                this.settings.imageCompression = true;
                this.settings.imageCompressionOccasion = sharedPrefs
                        .getInt("image_compression_occasion", 3);
                break;
            case 2:
                this.settings.imageCompression = sharedPrefs
                        .getBoolean("enable_image_compression", false);
                this.settings.imageCompressionOccasion = sharedPrefs.
                        getInt("image_compression_occasion", 0);
                break;
        }
        this.settings.fixedPosition = sharedPrefs
                .getBoolean("enable_fixed_position", true);

        // Incognito builds ignore the stored size and scale 16 by the system font scale, e.g.
        // fontScale 1.15 gives 18.4, rounded to 18.
        if (LemonUtilities.isIncognitoBuild()) {
            this.settings.customFontSize = Math
                    .round(context.getResources().getConfiguration().fontScale * 16f);
        } else {
            // The size may be stored as a float or as an int. getFloat throws ClassCastException
            // for an int entry, and the int is read instead. A stored float of 17.6 becomes 18.
            try {
                this.settings.customFontSize =
                        Math.round(sharedPrefs.getFloat("customized_font_size", 16f));
            } catch (ClassCastException e) {
                this.settings.customFontSize =
                        sharedPrefs.getInt("customized_font_size", 16);
            }
        }
        this.settings.defaultZoomFactor =
                sharedPrefs.getFloat("default_zoom_factor", 1.0f);
        this.settings.autoSaveCookie =
                sharedPrefs.getBoolean("enable_auto_save_cookie", true);

        int uiMode = context.getResources().getConfiguration().uiMode;
        // Night mode follows the current system configuration, not a stored preference.
        this.settings.nightMode = (uiMode & Configuration.UI_MODE_NIGHT_MASK) ==
                Configuration.UI_MODE_NIGHT_YES;

        c();
    }

    /**
     * Stores the count that getCheckNativeCallback returns; apply makes it readable at once and
     * writes it in the background.
     */
    public void setCheckNativeCallback(int checkTimes) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt("li_check_times", checkTimes);
        editor.apply();
    }

    public native void soga();

    public void onNeedProxyAuthenticationNativeCallback(
            final int requestId,
            final String host,
            final int port,
            final String realm) {

        // Runs ProxyAuthRunnable on handler, i.e. on the constructing thread, carrying requestId,
        // host, port and realm.
        handler.post(new ProxyAuthRunnable(this, requestId, host, port, realm));
    }

    public void signatureCheckFailedNativeCallback() {
    }

    public final void updateClientInfo() {
        uci();
    }

    @CalledByNative
    public boolean needToShowVideoGestureTutorialNativeCallback() {
        // TV and desktop builds get false and leave the flag untouched.
        if (LemonUtilities.isTvBuild() || LemonUtilities.isDesktopBuild()) {
            return false;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
                context);
        boolean showTutorial = prefs.getBoolean("show_video_gesture_tutorial", true);
        // One-shot: the first call returns true and clears the flag, and later calls return false.
        if (showTutorial) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("show_video_gesture_tutorial", false);
            editor.apply();
        }
        return showTutorial;
    }

    /**
     * Stored in faviconCallbacks by id and completed at most once by executeFaviconCallback.
     */
    public interface FaviconCallback {
        void onComplete();
    }

    /**
     * Set the listen for download state change.
     */
    public interface DownloadListener {
        void onDownloadStateChanged(String uuid, String filename, String stage, String errorCode, String path);
        void onDownloadProgress(String uuid, long size, float progress);
    }

    /**
     * Set the client lifecycle listener.
     */
    public static interface ClientListener {

        void onClientStateChanged(boolean playing);

        /**
         * readOk is true for connection codes 0 and 2, as decided in
         * onClientDidConnectNativeCallback.
         */
        void onClientConnected(boolean readOk);

        void onServerNotResponding(boolean foreground);

        void onMemoryPressure();

        void onNetworkError(int reason, String text, int statusCode, String url);

        void onSuggestUpgrade(String version, String message);

        void onRequireUpgrade(String version, String message);
    }

    /**
     * Driven by the connection callbacks; onConnected fires only for a good connection code.
     */
    public interface ConnectionListener {
        void onConnected();

        void onConnectionError(int error);

        void onConnectionStateChanged(int state);
    }

    /**
     * getWebMessageReply returns null to pass a message on to the next handler; getPendingMessage
     * is called on each handler before every invalid-call reply.
     */
    public interface WebMessageHandler {
        String getWebMessageReply();

        void onWebNotification();

        DownloadChangedEvent getPendingMessage();
    }

    /**
     * Set the listener for Pivot data change
     */
    public static interface PivotDataListener {
        void onPivotDataChanged();
    }

    public static interface PivotIdListener {
        void onPivotIdChanged();
    }


    /**
     * loadSettings overwrites these defaults, e.g. flashMode 2 and flashQuality 3. The exceptions
     * are imageCompression and imageCompressionOccasion, which keep their values when the data
     * saving mode matches none of its cases.
     */
    public final class BrowserSettings {
        public String homePage;
        public String defaultSearchEngineUrl;
        public boolean mobileBrowser = false;
        public boolean popupBlock = true;
        public boolean adBlocker = false;
        public boolean httpTunnel;
        public boolean httpTunnelFallback;
        public boolean proxyErrorFallback;
        public boolean forceEnableZoom;
        public boolean savePassword;
        public boolean doNotTrack;
        public boolean overflowScroll;
        public boolean fixedPosition = true;
        public boolean imageCompression;
        public int imageCompressionOccasion;
        public int imageCompressionLevel;
        public int flashMode = 2;
        public int flashQuality = 3;
        public int customFontSize;
        public float defaultZoomFactor;
        public boolean autoSaveCookie;
        public boolean nightMode;
    }

    /**
     * Set the listener for Sync data change
     */
    public static interface SyncDataListener {
        void onSyncDataRequired();
    }

    public static interface LifecycleListener {
        void onResume();
        void onPause();
    }

    /**
     * Empty marker; the code casts it to BrowserConfig wherever its contents are needed.
     */
    public static interface ClientHost {
    }

    /**
     * Registered on handler in the constructor; only changes to the default display are passed on
     * to onDisplayRotated.
     */
    public final class DisplayChangeListener implements DisplayManager.DisplayListener {

        @Override
        public void onDisplayAdded(int displayId) {
        }

        @Override
        public void onDisplayChanged(int displayId) {
            if (LemonUtilities.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR1)) {
                if (displayId != Display.DEFAULT_DISPLAY) {
                    return;
                }

                DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
                Display display = dm.getDisplay(displayId);
                onDisplayRotated(display);
            }
        }

        @Override
        public void onDisplayRemoved(int displayId) {
        }
    }

    /**
     * Values sent to sdo: ROTATION_0 gives 0, ROTATION_90 gives -90, ROTATION_180 gives 180 and
     * ROTATION_270 gives 90. The field is updated before sending, so a repeated event for the same
     * rotation sends nothing.
     */
    public final void onDisplayRotated(Display display) {
        if (display.getDisplayId() != Display.DEFAULT_DISPLAY) {
            return;
        }

        // rotation could be ROTATION_0, ROTATION_90, ROTATION_180, ROTATION_270
        int rot = display.getRotation();
        if (rot == rotation) {
            return;
        }

        rotation = rot;

        switch (rot) {
            case Surface.ROTATION_0:
                sdo(0);
                break;
            case Surface.ROTATION_90:
                sdo(-90);
                break;
            case Surface.ROTATION_180:
                sdo(180);
                break;
            case Surface.ROTATION_270:
                sdo(90);
                break;
            default:
                sdo(0);
                break;
        }
    }

    public native void sdo(int deg);

    /**
     * Two entries go to scd for each saved proxy: "address:port:U" with the user name and
     * "address:port:P" with the password. For example, address p with port 8080 gives "p:8080:U"
     * and "p:8080:P".
     */
    public final void uploadProxyCredentials() {
        ArrayList<ProxySetting> savedProxySettings = LemonUtilities.savedProxySettings;
        for (int i = 0; i < savedProxySettings.size(); ++i) {
            scd(savedProxySettings.get(i).mAddress + ":"
                            + savedProxySettings.get(i).mPort + ":U",
                    savedProxySettings.get(i).mUsername);
            scd(savedProxySettings.get(i).mAddress + ":"
                            + savedProxySettings.get(i).mPort + ":P",
                    savedProxySettings.get(i).mPassword);
        }
    }

}
