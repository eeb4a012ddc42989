/*
 * Tests for the browser activity's dialogs, run under Robolectric. Each test calls the
 * BrowserClient callbacks the engine would make, then checks the dialog on the activity and the
 * strings recorded in Engine.calls. launch() runs before each test. It serves a temporary page,
 * waits for it to load and registers a store activity for market: links. The helpers fire a
 * callback and drain the main looper, so posted dialog work has run before the assertions read the
 * activity's dialog fields.
 */
package com.fenvoro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvoro.lemonade.BrowserClient;
import com.fenvoro.lemonade.LemonUtilities;
import com.fenvoro.lemonade.ProxySetting;
import com.fenvoro.puffinChatGPT.R;


import engine.Engine;
import host.Host;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import unnamed.WebViewDialogLayout;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    /**
     * Each test gets a fresh directory for its page file, and the directory is deleted afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ActivityController<? extends android.app.Activity> controller;
    private BrowserActivity activity;
    private BrowserClient client;
    private String url;

    @Before
    public void launch() throws Exception {
        // The saved proxy settings are static, so clearing them keeps one test's saved entries out
        // of another test's size checks.
        LemonUtilities.savedProxySettings.clear();
        url = Host.page(folder.newFile("page.html"), "<html><head><title>Dialogs</title></head></html>");
        controller = Host.launch(Host.launchIntent(url));
        activity = (BrowserActivity) controller.get();
        // The client singleton is read only after the page has loaded.
        Host.runUntilLoaded(activity);
        client = BrowserClient.sInstance;
        // The device has a store app for market: links.
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.Store");
        // The activity alone does not make market: intents resolve; the VIEW filter with the
        // DEFAULT category and the market scheme is added to it below.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(store);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(store, filter);
    }

    /**
     * Robolectric's main looper holds posted tasks until it is idled, so every helper idles before
     * the test reads dialog state.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns whatever dialog the activity holds after the request. While an earlier dialog is
     * still showing, that is the same dialog, so the request for id 6 in the first test returns
     * the dialog for id 5.
     */
    private AlertDialog authRequest(int id, String host, int port, String realm) {
        client.onNeedProxyAuthenticationNativeCallback(id, host, port, realm);
        idle();
        return activity.authDialog;
    }

    /**
     * Fills both credential fields before the click, because the button's handler is the point
     * where the answer is sent. Idling afterwards lets the saved setting, the engine calls and the
     * cleared authDialog be seen.
     */
    private static void answer(AlertDialog dialog, String user, String password, int button) {
        ((EditText) dialog.findViewById(R.id.auth_username)).setText(user);
        ((EditText) dialog.findViewById(R.id.auth_password)).setText(password);
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void aProxyAuthRequestAsksForCredentialsAndSendsThem() {
        AlertDialog dialog = authRequest(5, "127.0.0.1", 3128, "Squid");
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.auth_request, "127.0.0.1:3128", "Squid"),
                ((TextView) dialog.findViewById(R.id.auth_message)).getText().toString());
        // One dialog at a time: a second request while it shows opens none.
        assertSame(dialog, authRequest(6, "127.0.0.1", 3129, "Other"));

        // Clearing first means the contains checks below see only the calls made by this answer.
        Engine.calls.clear();
        answer(dialog, "ann", "secret", DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, LemonUtilities.savedProxySettings.size());
        // Credentials are sent keyed by host:port with a U or P suffix, followed by orc().
        assertTrue(Engine.calls.contains("scd(127.0.0.1:3128:U,ann)"));
        assertTrue(Engine.calls.contains("scd(127.0.0.1:3128:P,secret)"));
        assertTrue(Engine.calls.contains("orc()"));
        // The field is cleared after the answer, which lets the next request open a new dialog.
        assertNull(activity.authDialog);
    }

    @Test
    public void proxyCredentialsUpdateAMatchingEntryAddOthersAndEveryExitAnswers() {
        answer(authRequest(1, "127.0.0.1", 3128, "Squid"), "ann", "old", DialogInterface.BUTTON_POSITIVE);
        // The same host, port and realm a second time replaces the stored password instead of
        // adding an entry.
        answer(authRequest(2, "127.0.0.1", 3128, "Squid"), "ann", "new", DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, LemonUtilities.savedProxySettings.size());
        assertEquals("new", LemonUtilities.savedProxySettings.get(0).mPassword);
        // Port 1080 matches no entry, so it is appended at index 1.
        answer(authRequest(3, "127.0.0.1", 1080, "Socks"), "bob", "pw", DialogInterface.BUTTON_POSITIVE);
        ProxySetting added = LemonUtilities.savedProxySettings.get(1);
        assertEquals(1080, added.mPort);
        assertEquals("bob", added.mUsername);

        // Cancel and back answer the engine and save nothing.
        Engine.calls.clear();
        answer(authRequest(4, "127.0.0.1", 8080, "Web"), "x", "y", DialogInterface.BUTTON_NEGATIVE);
        AlertDialog dialog = authRequest(5, "127.0.0.1", 8080, "Web");
        dialog.onBackPressed();
        idle();
        // Exactly two orc() calls, one from the negative button and one from back, so each way out
        // answers the engine once.
        assertEquals(2, Engine.calls.stream().filter("orc()"::equals).count());
        // Neither cancel nor back added to the two entries saved earlier.
        assertEquals(2, LemonUtilities.savedProxySettings.size());

        // An activity that starts while a request waits gets the dialog too.
        authRequest(6, "127.0.0.1", 8080, "Web");
        // Request 6 is still waiting when this new activity is built, and it shows the dialog on
        // setup.
        BrowserActivity later = (BrowserActivity) Robolectric.buildActivity(LemonActivity.class, Host.launchIntent(url)).setup().get();
        assertNotNull(later.authDialog);
    }

    /**
     * Calls the client's private method by reflection. No idle is needed because the test reads
     * the dialog straight after the call.
     */
    private AlertDialog notResponding(boolean flash) {
        ReflectionHelpers.callInstanceMethod(client, "notifyServerNotResponding", ClassParameter.from(boolean.class, flash));
        return activity.unresponsiveDialog;
    }

    @Test
    public void theNotRespondingDialogAnswersTheServer() {
        AlertDialog dialog = notResponding(true);
        // The flash flag chooses the title: true gives flash_not_responding, false gives
        // webpage_not_responding.
        assertEquals(activity.getString(R.string.flash_not_responding), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        dialog = notResponding(false);
        assertEquals(activity.getString(R.string.webpage_not_responding), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        notResponding(true).onBackPressed();
        idle();
        // The first argument echoes the flash flag. The second is false for the positive button
        // and true for the negative button or back, so positive on true gives (true,false),
        // negative on false gives (false,true) and back on true gives (true,true).
        assertTrue(Engine.calls.contains("nativeRespodServerNotResponding(true,false)"));
        assertTrue(Engine.calls.contains("nativeRespodServerNotResponding(false,true)"));
        assertTrue(Engine.calls.contains("nativeRespodServerNotResponding(true,true)"));

        // The last activity pausing while it shows sends the stored answer.
        notResponding(false);
        Engine.calls.clear();
        // Pausing while the false-flag dialog shows sends the same answer as cancelling it.
        controller.pause();
        assertTrue(Engine.calls.contains("nativeRespodServerNotResponding(false,true)"));
    }

    /**
     * JUnit makes a new instance for each test, so this starts as null and the first upgrade page
     * of a test accepts any id.
     */
    private String installId;

    /**
     * Reads the URL last loaded into the upgrade dialog's web view and checks its query
     * parameters. It returns that view's client so the test can simulate a finished or failed
     * load.
     */
    private WebViewClient upgradePage(String expectedForce) {
        WebViewDialogLayout layout = activity.upgradeDialog;
        Uri loaded = Uri.parse(shadowOf(layout.webView).getLastLoadedUrl());
        assertEquals(expectedForce, loaded.getQueryParameter("force"));
        assertEquals("lemon_chatgpt", loaded.getQueryParameter("clientType"));
        // The install's id, made once and kept: the same on every upgrade page.
        String id = loaded.getQueryParameter("puffinId");
        // 36 characters of hex digits and hyphens, the length of a UUID in text form.
        assertTrue(id.matches("[0-9a-f-]{36}"));
        // On the first call installId is null, so id is compared with itself.
        assertEquals(installId == null ? id : installId, id);
        installId = id;
        return shadowOf(layout.webView).getWebViewClient();
    }

    @Test
    public void aRequiredUpgradeShowsTheUpgradePageOrElseTheStoreAlert() {
        client.onRequireUpgradeNativeCallback("9.9", "https://update.test/puffin");
        WebViewDialogLayout layout = activity.upgradeDialog;
        // force=1 marks the required upgrade. The dialog is shown only once the page has finished
        // loading.
        upgradePage("1").onPageFinished(layout.webView, "https://update.test/puffin");
        assertTrue(layout.dialog.isShowing());
        assertFalse(shadowOf(layout.dialog).isCancelable());
        layout.dismiss();
        idle();
        // Dismissing the layout clears the activity's reference.
        assertNull(activity.upgradeDialog);

        // When the page fails, the alert's OK opens the store and closes the activity.
        client.onRequireUpgradeNativeCallback("9.9", "https://update.test/puffin");
        layout = activity.upgradeDialog;
        // A load error replaces the page with a plain alert that names the required version.
        upgradePage("1").onReceivedError(layout.webView, -2, "unreachable", "https://update.test/puffin");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.requireUpgrade_dialog_body, "9.9"), shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        // The store intent targets this app's own package.
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
        // For a required upgrade, choosing the store also finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSuggestedUpgradeFallsBackToTheSuggestAlert() {
        client.onSuggestUpgradeNativeCallback("9.9", "https://update.test/puffin");
        WebViewDialogLayout layout = activity.upgradeDialog;
        // A suggested upgrade loads the page with force=0.
        upgradePage("0").onReceivedError(layout.webView, -2, "unreachable", "https://update.test/puffin");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.suggestUpgrade_dialog_body, "9.9"), shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
        // Unlike the required case, the activity keeps running after the store opens.
        assertFalse(activity.isFinishing());
    }
}
