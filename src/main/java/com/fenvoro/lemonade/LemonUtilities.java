/*
 * Static helpers shared across the app, most of them reading the static appContext, which must be
 * assigned before they run. The @CalledByNative methods give native code device facts, locale and
 * language strings, a hashed device identifier, network state and the system proxy list. The other
 * methods convert units, inspect views and tell build flavours apart by substrings of the package
 * name. Proxy credentials fetched through BrowserClient.lcd are kept in savedProxySettings, so
 * each host and port is looked up only once per process.
 */
package com.fenvoro.lemonade;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.View;

import com.fenvoro.app.PuffinActivity;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.chromium.base.annotations.CalledByNative;

public class LemonUtilities {

    /**
     * Every method that reads appContext throws NullPointerException until this is assigned.
     */
    public static Context appContext;
    /**
     * Stays null until it is set from outside or until getDelegate falls back to the shared
     * default.
     */
    public static Marker delegate;
    /** The app's data folder, ending in a separator. */
    public static String dataDir;
    /** ProxySetting list with credentials fetched through lcd(), used as a cache. */
    public static ArrayList<ProxySetting> savedProxySettings = new ArrayList<>();
    public static int proxyIndex = 0;
    private static final Pattern DATA_URL_PATTERN =
            Pattern.compile("(?i)((?:http|https):\\/\\/|(?:inline|data|about|content|javascript|cloudmosa):)(.*)");
    public static Thread.UncaughtExceptionHandler defaultExceptionHandler = null;

    /**
     * A delegate set from outside is kept; only a null one is replaced with the Holder default.
     */
    public static Marker getDelegate() {
        if (delegate == null) {
            delegate = Holder.instance;
        }
        return delegate;
    }

    /**
     * Uses the current display density, so 16 dp becomes 32 px at density 2.0; the float result is
     * not rounded.
     */
    public static float dpToPx(int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, appContext.getResources().getDisplayMetrics());
    }

    /**
     * Rounds to the nearest whole dp: 45 px at density 2.0 is 22.5, which becomes 23.
     */
    public static int pxToDp(float px) {
        return Math.round(px / LemonUtilities.appContext.getResources().getDisplayMetrics().density);
    }

    public static float getDensity() {
        return appContext.getResources().getDisplayMetrics().density;
    }

    public static int getScreenWidth() {
        return appContext.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * A null argument is ignored and an IOException from close is dropped; other exceptions still
     * propagate.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * Children are deleted first because File.delete cannot remove a non-empty directory. The
     * boolean results of delete are ignored.
     */
    public static void deleteRecursively(File f) {
        if (f.isDirectory()) {
            String[] files = f.list();
            for (int i = 0; i < files.length; i++)
                deleteRecursively(new File(f, files[i]));
        }
        f.delete();
    }

    /**
     * Reads a manifest meta-data string and falls back to the built-in default name when the key
     * is absent or the package cannot be found.
     */
    public static String getActivityName() {
        try {
            ApplicationInfo applicationInfo = appContext.getPackageManager().getApplicationInfo(
                    appContext.getPackageName(), PackageManager.GET_META_DATA);
            return applicationInfo.metaData.getString("com.fenvoro.string.ACTIVITY_NAME", "Puffin");
        } catch (PackageManager.NameNotFoundException e) {
            return "Puffin";
        }
    }

    /**
     * A BitmapDrawable that has a bitmap returns that same bitmap, shared with the drawable. Any
     * other drawable is drawn into a new ARGB_8888 bitmap at its intrinsic size, or at 1x1 when
     * either side is not positive, such as the -1 a plain colour drawable reports.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        // This sets the drawable's bounds to the bitmap size, and they stay changed on the
        // drawable after the call.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    @CalledByNative
    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    @CalledByNative
    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * A release string of exactly "N" is reported as "6.0.99"; every other release string passes
     * through unchanged.
     */
    @CalledByNative
    public static String getOsVersion() {
        String osVer = Build.VERSION.RELEASE;
        if (osVer.equals("N")) {
            osVer = "6.0.99";
        }
        return osVer;
    }

    @CalledByNative
    public static String getPackageName() {
        return appContext.getPackageName();
    }

    /**
     * Returns 0 if the package info cannot be read.
     */
    public static int getVersionCode() {
        int versionCode = 0;
        try {
            versionCode = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionCode;
        } catch (Exception e) {
        }
        return versionCode;
    }

    /**
     * Returns an empty string if the package info cannot be read.
     */
    @CalledByNative
    public static String getClientVersion() {
        String versionName = "";
        try {
            versionName = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        return versionName;
    }

    @CalledByNative
    public static String getTimezoneId() {
        TimeZone tz = java.util.TimeZone.getDefault();
        return tz.getID();
    }

    /**
     * China builds always report "zh-cn". Others join the lowercased language and country with a
     * hyphen, so a default locale of en_US yields "en-us".
     */
    @CalledByNative
    public static String getLocale() {
        if (LemonUtilities.isChinaBuild()) {
            return "zh-cn";
        } else {
            StringBuffer valueSB = new StringBuffer();
            Locale locale = Locale.getDefault();
            String language = locale.getLanguage();
            if (language != null) {
                valueSB.append(language.toLowerCase());
                String country = locale.getCountry();
                if (country != null) {
                    valueSB.append("-");
                    valueSB.append(country.toLowerCase());
                }
            } else {
                valueSB.append("en");
            }
            return valueSB.toString();
        }
    }

    /**
     * Joins the system asset locales with commas and no trailing separator, so two locales a and b
     * give "a,b"; no locales give an empty string.
     */
    @CalledByNative
    public static String getAcceptLanguages() {
        appContext.getResources();
        String[] locales = Resources.getSystem().getAssets().getLocales();
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < locales.length; i++) {
            result.append(locales[i]);
            if (i != (locales.length - 1))
                result.append(",");
        }
        return result.toString();
    }

    @CalledByNative
    public static String getCachePath() {
        return appContext.getCacheDir().getAbsolutePath();
    }

    /**
     * The checks run in order and the first match wins, so more specific substrings must stay
     * ahead of broader ones that they contain. Returns an empty string when nothing matches.
     */
    @CalledByNative
    public static String getClientType() {
        if (isPuffinPackage()) {
            return "lemon";
        }
        if (appContext.getPackageName().contains("puffinFree")
                || appContext.getPackageName().contains("puffinx")) {
            return "lemon_freemium";
        }
        if (appContext.getPackageName().contains("puffinPlus")) {
            return "lemon_plus";
        }
        if (appContext.getPackageName().contains("puffinCloudappsPaid")) {
            return "lemon_cloudapps_freemium";
        }
        if (appContext.getPackageName().contains("puffinCloudappsDemo")) {
            return "lemon_cloudapps_demo";
        }
        if (appContext.getPackageName().contains("puffinCloudStore.LAVA")) {
            return "lemon_cloudstore_lava";
        }
        if (appContext.getPackageName().contains("puffinCloudStore.Demo")) {
            return "lemon_cloudstore_demo";
        }
        if (LemonUtilities.isIncognitoBuild()) {
            return "lemon_incognito";
        }
        if (appContext.getPackageName().contains("puffinWorkspace")) {
            return "lemon_workspace";
        }
        if (appContext.getPackageName().contains("puffinLite")) {
            return "lemon_freemium";
        }
        if (LemonUtilities.isFacebookBuild()) {
            return "lemon_fb";
        }
        if (LemonUtilities.isAcademyBuild()) {
            return "lemon_academy";
        }
        if (appContext.getPackageName().contains("puffinDesktop.AIS")) {
            return "lemon_desktop_ais";
        }
        // This comes after the desktop .AIS check, so only the other desktop packages reach it.
        if (LemonUtilities.isDesktopBuild()) {
            return "lemon_desktop_demo";
        }
        if (LemonUtilities.isChinaBuild()) {
            return "lemon_china";
        }
        if (appContext.getPackageName().contains("puffinFor")) {
            return "lemon_xyz";
        }
        if (appContext.getPackageName().contains("puffinTV.AIS")) {
            return "lemon_tv_ais";
        }
        // Must precede the next check, because a package name matching this one also contains that
        // shorter substring.
        if (appContext.getPackageName().contains("puffinTV.YouTube.AIS")) {
            return "lemon_tv_youtube_ais";
        }
        if (appContext.getPackageName().contains("puffinTV.YouTube")) {
            return "lemon_tv_youtube";
        }
        if (appContext.getPackageName().contains("puffinTV.Demo")) {
            return "lemon_tv_demo";
        }
        if (appContext.getPackageName().contains("puffinTV.CloudApps")) {
            return "lemon_tv_cloud_apps";
        }
        // Checked before isTvBuild, because every package caught by this method's package check
        // also contains the substring isTvBuild tests.
        if (LemonUtilities.isFireOsBuild()) {
            return "lemon_tv_fireos_freemium";
        }
        if (LemonUtilities.isTvBuild()) {
            return "lemon_tv_freemium";
        }
        if (appContext.getPackageName().contains("puffinCloudBrowser")
                && appContext.getPackageName().contains("Demo")) {
            return "lemon_cloudbrowser_demo";
        }
        if (appContext.getPackageName().contains("puffinCloudBrowser")
                && appContext.getPackageName().contains("LAVA")) {
            return "lemon_cloudbrowser_lava";
        }
        if (appContext.getPackageName().contains("puffinChatGPT")) {
            return "lemon_chatgpt";
        }
        return "";
    }

    /**
     * Only packages containing "puffinPlus" try the telephony identifier: IMEI and then MEID from
     * API 26, and getDeviceId below that. Any exception, such as a missing permission, or a null
     * result falls back to the serial, ANDROID_ID, model and manufacturer joined together.
     */
    @CalledByNative
    public static String getDeviceId() {
        String deviceId = null;
        if (appContext.getPackageName().contains("puffinPlus")) {
            TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                if (Build.VERSION.SDK_INT >= 26) {
                    deviceId = telephonyManager.getImei();
                    if (deviceId == null) {
                        deviceId = telephonyManager.getMeid();
                    }
                } else {
                    deviceId = telephonyManager.getDeviceId();
                }
            } catch (Exception e) {
                deviceId = null;
            }
        }
        if (deviceId == null) {
            deviceId = Build.SERIAL +
                    Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID) +
                    LemonUtilities.getModel() + LemonUtilities.getManufacturer();
        }
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        digest.update(deviceId.getBytes(), 0, deviceId.length());
        byte[] digestBytes = digest.digest();
        // Each byte of the MD5 digest becomes two hex digits, and values up to 0xF get a leading
        // zero, so 0x0A gives "0a" before uppercasing and the string stays 32 characters long.
        StringBuilder hashSB = new StringBuilder();
        for (int i = 0; i < digestBytes.length; i++) {
            int b = (int) digestBytes[i] & 0xFF;
            if (b <= 0xF)
                hashSB.append("0");
            hashSB.append(Integer.toHexString(b));
        }
        String m = hashSB.toString().toUpperCase(Locale.ENGLISH);
        // The last two hex digits are replaced by a checksum of the others.
        int len = m.length() - 2;
        int sum = 0;
        // getNumericValue maps 0-9 to 0-9 and A-F to 10-15, so the first 30 digits sum to at most
        // 450 and the modulo matters: a sum of 300 gives 44, written as "2c".
        for (int i = 0; i < len; i++) {
            sum += Character.getNumericValue(m.charAt(i));
        }
        sum = sum % 256;
        StringBuilder m_sb = new StringBuilder(m.substring(0, len));
        // Pads sums below 16 to two digits, so 9 becomes "09" and the result always stays 32
        // characters.
        if (sum <= 15) {
            m_sb.append("0");
        }
        m_sb.append(Integer.toHexString(sum));
        // The whole identifier is returned in lowercase.
        return m_sb.toString().toLowerCase(Locale.ENGLISH);
    }

    @CalledByNative
    public static ProxySetting[] getProxyList(String url) {
        ProxySelector selector = ProxySelector.getDefault();
        URI uri;
        try {
            uri = URI.create(url);
        } catch (IllegalArgumentException e) {
            // Retry with the part up to the first slash after the scheme separator.
            int hostStart = url.indexOf("://") + 3;
            String baseUrl = url.substring(0, url.substring(hostStart).indexOf("/") + 1 + hostStart);
            try {
                uri = URI.create(baseUrl);
            } catch (IllegalArgumentException e1) {
                return new ProxySetting[0];
            }
        }
        List<Proxy> proxies = selector.select(uri);
        // The first pass sizes the array to the count of non-DIRECT proxies. Proxy.Type has only
        // DIRECT, HTTP and SOCKS, so the second pass fills every slot.
        int proxyCount = 0;
        for (int i = 0; i < proxies.size(); i++) {
            if (proxies.get(i).type() != Proxy.Type.DIRECT) {
                proxyCount++;
            }
        }
        ProxySetting[] settings = new ProxySetting[proxyCount];
        int index = 0;
        for (int i = 0; i < proxies.size(); i++) {
            Proxy proxy = proxies.get(i);
            switch (proxy.type()) {
                case HTTP: {
                    ProxySetting setting = settings[index] = new ProxySetting();
                    setting.mType = 1;
                    // The host as given and the port, whatever the runtime's text form of the
                    // address ("host:port" or "host/<unresolved>:port").
                    InetSocketAddress address = (InetSocketAddress) proxy.address();
                    setting.mAddress = address.getHostString();
                    setting.mPort = address.getPort();
                    // Credentials are reused from the cache only when both host and port match an
                    // earlier entry.
                    boolean cached = false;
                    for (int j = 0; j < savedProxySettings.size(); j++) {
                        if (setting.mAddress.equals(savedProxySettings.get(j).mAddress)
                                && setting.mPort == savedProxySettings.get(j).mPort) {
                            setting.mUsername = savedProxySettings.get(j).mUsername;
                            setting.mPassword = savedProxySettings.get(j).mPassword;
                            cached = true;
                            break;
                        }
                    }
                    if (!cached) {
                        // Without a BrowserClient the setting gets no credentials and nothing is
                        // cached, so a later call tries lcd again.
                        BrowserClient client = BrowserClient.sInstance;
                        if (client != null) {
                            setting.mUsername = client.lcd(setting.mAddress + ":" + setting.mPort + ":U");
                            setting.mPassword = BrowserClient.sInstance.lcd(setting.mAddress + ":" + setting.mPort + ":P");
                            // The cache gets its own ProxySetting object, separate from the one
                            // placed in the returned array.
                            ProxySetting copy = new ProxySetting();
                            copy.mType = setting.mType;
                            copy.mAddress = setting.mAddress;
                            copy.mPort = setting.mPort;
                            copy.mUsername = setting.mUsername;
                            copy.mPassword = setting.mPassword;
                            savedProxySettings.add(copy);
                        }
                    }
                    index++;
                    break;
                }
                case SOCKS: {
                    // SOCKS entries carry only the type; address, port and credentials are left
                    // unset.
                    ProxySetting setting = settings[index] = new ProxySetting();
                    index++;
                    setting.mType = 3;
                    break;
                }
                default:
                    break;
            }
        }
        return settings;
    }

    @CalledByNative
    public static String getPublicPicturePath() {
        return Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES).getAbsolutePath();
    }

    /**
     * Gives "Android " plus the OS version, or "Android 1.0" when the version string is empty.
     */
    @CalledByNative
    public static String getUAOsCpu() {
        StringBuffer userAgentSB = new StringBuffer();
        userAgentSB.append("Android");
        userAgentSB.append(" ");

        String os = getOsVersion();
        if (os.length() > 0) {
            userAgentSB.append(os);
        } else {
            userAgentSB.append("1.0");
        }
        return userAgentSB.toString();
    }

    @CalledByNative
    public static String getUAPlatform() {
        // The format is "<model> Build/<build id>".
        return new StringBuffer().append(Build.MODEL).append(" Build/").append(Build.ID).toString();
    }

    @CalledByNative
    public static int usingWiFi() {
        ConnectivityManager connMgr = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr == null) {
            return 0;
        }
        boolean isMobile = false;
        boolean isWifi = false;
        NetworkInfo mobileInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobileInfo != null && mobileInfo.isConnectedOrConnecting()) {
            isMobile = true;
        }
        NetworkInfo wifiInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiInfo != null && wifiInfo.isConnectedOrConnecting()) {
            isWifi = true;
        }
        if (isWifi) {
            return 1;
        } else if (isMobile) {
            return -1;
        }
        return 0;
    }

    @CalledByNative
    public static boolean isNetworkReachable() {
        boolean isReachable = false;
        ConnectivityManager connMgr = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr != null) {
            NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
            if (activeInfo != null && activeInfo.isAvailable()) {
                isReachable = true;
            }
        }
        return isReachable;
    }

    @CalledByNative
    public static void killProcess() {
        int pid = android.os.Process.myPid();
        android.os.Process.killProcess(pid);
    }

    public static int getDimenPixelSize(int resId) {
        return appContext.getResources().getDimensionPixelSize(resId);
    }

    /**
     * Sums getTop() while climbing the parents until it reaches the activity's content view, so a
     * view at top 10 inside a parent at top 40 under content gives 50. The view must sit inside
     * that content view, or the climb reaches a parent that is not a View and the cast fails.
     */
    public static int getTopOffset(View view) {
        if (view == view.getRootView().findViewById(android.R.id.content))
            return 0;
        else
            return view.getTop() + getTopOffset((View) view.getParent());
    }

    /**
     * True for the main package name compared case-insensitively, or for any package name
     * containing its .debug form.
     */
    public static boolean isPuffinPackage() {
        return appContext.getPackageName().equalsIgnoreCase("com.fenvoro.puffin")
                || appContext.getPackageName().contains("com.fenvoro.puffin.debug");
    }

    public static boolean isFacebookBuild() {
        return appContext.getPackageName().contains("puffinFB");
    }

    public static boolean isAcademyBuild() {
        return appContext.getPackageName().contains("puffinAcademy");
    }

    /** Whether the user has restricted this app's background work (API 28+). */
    public static boolean isRestricted() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                && ((android.app.ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE)).isBackgroundRestricted();
    }

    /** A device whose smallest side is at least 600dp. */
    public static boolean isTablet() {
        return appContext.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isDesktopBuild() {
        return appContext.getPackageName().contains("puffinDesktop");
    }

    /**
     * Compares exact package names only, unlike the substring checks around it.
     */
    public static boolean isChinaBuild() {
        return appContext.getPackageName().equals("com.fenvoro.puffin.china")
                || appContext.getPackageName().equals("com.fenvoro.puffin.china.debug");
    }

    /**
     * True for the same four cloud-apps and cloud-store package substrings that getClientType
     * maps.
     */
    public static boolean isCloudAppsBuild() {
        return appContext.getPackageName().contains("puffinCloudappsPaid") ||
                appContext.getPackageName().contains("puffinCloudappsDemo") ||
                appContext.getPackageName().contains("puffinCloudStore.LAVA") ||
                appContext.getPackageName().contains("puffinCloudStore.Demo");
    }

    public static boolean isIncognitoBuild() {
        return appContext.getPackageName().contains("puffinIncognito");
    }

    public static boolean isTvBuild() {
        return appContext.getPackageName().contains("puffinTV");
    }

    /**
     * True for an explicit FireOS TV package, or for any TV build whose Build.BRAND equals the
     * given brand exactly.
     */
    public static boolean isFireOsBuild() {
        return appContext.getPackageName().contains("puffinTV.FireOS")
                || (isTvBuild() && Build.BRAND.equals("Amazon"));
    }

    public static void openStorePage(PuffinActivity activity) {
        try {
            Intent intent = new Intent();
            String url = "market://details?id=" + appContext.getPackageName();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            activity.startActivity(intent);
        } catch (Exception e) {
        }
    }

    public static boolean isSdkAtLeast(int sdkLevel) {
        return Build.VERSION.SDK_INT >= sdkLevel;
    }

    /**
     * Class initialization creates the default marker the first time Holder is used, for example
     * by getDelegate.
     */
    public static final class Holder {
        public static final Marker.DefaultMarker instance = new Marker.DefaultMarker();
    }

    private static native int akwk(int value);
}
