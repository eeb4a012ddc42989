/*
 * Robolectric tests for how a page's permission requests are answered to the engine: a site dialog
 * per host, a remembered allow or block, then the Android runtime permission where one applies.
 * Each test feeds a request into the page's native callback through request(), answers the site
 * dialog with press(), plays the system permission activity with systemAnswers(), and reads the
 * reply from the newest entry of Engine.calls. Replies give one code per requested id, in order: 0
 * allowed, 1 blocked, 2 dismissed, unknown or denied by Android. setUp loads a page and registers
 * the permission controller's request activity so runtime requests have a target.
 */
package com.fenvoro.lemonade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.fenvoro.app.BrowserActivity;

import java.util.Arrays;

import engine.Engine;
import host.Host;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private BrowserActivity activity;
    private PuffinPage page;

    @Before
    public void launch() throws Exception {
        // Loads a one-page document from a temporary file; the page under test is the current
        // tab's PuffinPage, whose permission callback the tests drive directly.
        activity = (BrowserActivity) Host.launchLoaded(Host.page(folder.newFile("page.html"),
                "<html><head><title>Map</title></head></html>"));
        page = activity.controller.currentTab().puffinPage;
        // The system's permission dialog, which every device has.
        String controller = ReflectionHelpers.callInstanceMethod(activity.getPackageManager(), "getPermissionControllerPackageName");
        // Registers an activity in the permission controller package for the REQUEST_PERMISSIONS
        // intent, so the app's runtime request resolves to it and shows up as a started activity
        // for result that systemAnswers can read.
        ResolveInfo dialog = new ResolveInfo();
        dialog.activityInfo = new ActivityInfo();
        dialog.activityInfo.packageName = controller;
        dialog.activityInfo.name = controller + ".GrantPermissionsActivity";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent("android.content.pm.action.REQUEST_PERMISSIONS").setPackage(controller), dialog);
    }

    /** The engine asks for ids on behalf of origin; returns the site dialog, or null when none shows. */
    private AlertDialog request(int requestId, String origin, int... ids) {
        // Resets first so getLatestAlertDialog cannot return the dialog of an earlier request; a
        // request answered from a stored choice therefore yields null.
        ShadowAlertDialog.reset();
        page.onBrowserPageNeedShowPermissionsRequestNativeCallback(requestId, origin, ids);
        // Idles the main looper so work posted by the callback, such as showing the dialog, runs
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String lastReply() {
        // Takes the newest entry of Engine.calls; throws if nothing has been recorded yet.
        return Engine.calls.get(Engine.calls.size() - 1);
    }

    /** Plays the system permission dialog: answers the app's runtime request with result. */
    private String[] systemAnswers(int result) {
        // Takes the request intent the app started, reads the permission names it asked for and
        // answers every one with the same result; for request 14 that is just CAMERA.
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        String[] names = asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        Arrays.fill(results, result);
        // Granting in the shadow application as well makes later permission checks by the app see
        // the permission as held.
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(activity.getApplication()).grantPermissions(names);
        }
        // Delivered as an activity result carrying the names and results extras, the shape the
        // system dialog returns.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        shadowOf(Looper.getMainLooper()).idle();
        return names;
    }

    @Test
    public void siteChoiceIsRememberedPerHost() {
        AlertDialog dialog = request(7, "https://news.example:8443", 3);
        assertEquals("news.example wants to show notifications.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("nativeRespondPermissionsRequest(7,[0])", lastReply());
        // Same host without the port: the stored allow answers 0 with no dialog, so choices are
        // kept per host, not per origin.
        assertNull(request(8, "https://news.example", 3));
        assertEquals("nativeRespondPermissionsRequest(8,[0])", lastReply());

        press(request(9, "https://ads.example", 3), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("nativeRespondPermissionsRequest(9,[1])", lastReply());
        assertNull(request(10, "https://ads.example", 3));
        assertEquals("nativeRespondPermissionsRequest(10,[1])", lastReply());
        // Stored under host:name in the HasRequestedSitePermission preferences, here
        // ads.example:notifications for id 3.
        assertTrue(activity.getSharedPreferences("HasRequestedSitePermission", 0).contains("ads.example:notifications"));

        // A blocked camera stays blocked: the system is not asked again.
        press(request(20, "https://cam.example", 9), DialogInterface.BUTTON_NEGATIVE);
        assertNull(request(21, "https://cam.example", 9));
        assertEquals("nativeRespondPermissionsRequest(21,[1])", lastReply());
        // Null means no further activity for result was started, so no runtime permission request
        // went out.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void dismissedOrUnknownIsAnsweredTwo() {
        // Cancelling the dialog answers 2 and stores nothing, so request 12 from the same host
        // shows the dialog again.
        request(11, "https://cam.example", 9).cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("nativeRespondPermissionsRequest(11,[2])", lastReply());
        assertNotNull(request(12, "https://cam.example", 9));

        // Id 5 gets no dialog and is answered 2.
        assertNull(request(13, "https://cam.example", 5));
        assertEquals("nativeRespondPermissionsRequest(13,[2])", lastReply());
    }

    @Test
    public void androidPermissionDecidesAfterTheSiteIsAllowed() {
        press(request(14, "https://cam.example", 9), DialogInterface.BUTTON_POSITIVE);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, systemAnswers(PackageManager.PERMISSION_DENIED));
        // The site is allowed but Android denies CAMERA, so the engine gets 2, not 0.
        assertEquals("nativeRespondPermissionsRequest(14,[2])", lastReply());

        // Asked once: the next request goes straight to the system, which now grants it.
        assertNull(request(15, "https://cam.example", 9));
        // Request 15 showed no site dialog yet started a new runtime request, which is granted
        // here, giving 0.
        systemAnswers(PackageManager.PERMISSION_GRANTED);
        assertEquals("nativeRespondPermissionsRequest(15,[0])", lastReply());
        // Two ids get two codes in request order, and no site dialog shows.
        assertNull(request(16, "https://cam.example", 8, 9));
        assertEquals("nativeRespondPermissionsRequest(16,[0, 0])", lastReply());
    }

    @Test
    public void allowedGeolocationSendsEachFixToTheEngine() {
        press(request(17, "https://map.example", 4), DialogInterface.BUTTON_POSITIVE);
        systemAnswers(PackageManager.PERMISSION_GRANTED);
        assertEquals("nativeRespondPermissionsRequest(17,[0])", lastReply());

        LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Enables GPS in the shadow location manager before the engine turns location on.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        BrowserClient.sInstance.enableLocationProviderNativeCallback(true, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.8584);
        fix.setLongitude(2.2945);
        fix.setAccuracy(5);
        fix.setTime(1700000000000L);
        shadowOf(locations).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        // The recorded entry carries latitude and longitude as set, accuracy 5 as 5.0 and the fix
        // time unchanged.
        assertEquals("sp(48.8584,2.2945,0.0,5.0,0.0,0.0,1700000000000)", lastReply());

        // After the engine turns location off, a new fix with latitude 0 records nothing: the
        // newest entry is still the earlier one.
        BrowserClient.sInstance.enableLocationProviderNativeCallback(false, false);
        fix.setLatitude(0);
        shadowOf(locations).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("sp(48.8584,2.2945,0.0,5.0,0.0,0.0,1700000000000)", lastReply());
    }
}
