/*
 * Drives each page dialog of a launched browser activity under Robolectric. A test calls one of
 * the page's engine callbacks directly, runs the main looper so the dialog is posted and shown,
 * presses a button or backs out, and compares the newest entry the fake Engine recorded with the
 * reply expected. Before each test a fresh activity and its current PuffinPage are set up.
 * Engine.calls is not cleared in this file, so answer reads only the last entry. The printing and
 * crash tests also check ShadowPrintManager's printed files, the page's overlay and the tab's
 * page.
 */
package com.fenvoro.lemonade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvoro.app.BrowserActivity;
import com.fenvoro.puffinChatGPT.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import engine.Engine;
import host.Host;
import host.ShadowPrintManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PageDialogsTest {
    /**
     * Gives each test its own directory for the HTML pages that Host serves, so pages from one
     * test never collide with another's.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private BrowserActivity activity;
    private PuffinPage page;

    /**
     * Runs before every test, so each test starts from a loaded page titled Form and holds that
     * tab's PuffinPage in page.
     */
    @Before
    public void launch() throws Exception {
        activity = (BrowserActivity) Host.launchLoaded(Host.page(folder.newFile("page.html"),
                "<html><head><title>Form</title></head></html>"));
        page = activity.controller.currentTab().puffinPage;
    }

    /** The dialog the engine's callback opened, after the looper has run. */
    private static AlertDialog shown() {
        // The callbacks post the dialog instead of showing it at once, so the looper must run
        // before the latest dialog exists. Without a showing dialog the assertions below fail the
        // test.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Presses a button (or back, for 0) and returns the last native the page sent. */
    private static String answer(AlertDialog dialog, int button) {
        // Passing 0 means cancel. This works because DialogInterface's button constants are
        // negative and never 0. Cancelling takes the same path as pressing back.
        if (button == 0) {
            dialog.cancel();
        } else {
            dialog.getButton(button).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // This assumes the press added a reply. If it did not, the method returns an earlier,
        // stale entry, or throws on an empty list.
        return Engine.calls.get(Engine.calls.size() - 1);
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void alertRepliesOkAndBack() {
        // Replies are read as v(first argument, accepted, text). An alert sends no text, so OK
        // gives v(alert,true,).
        page.onBrowserPageNeedShowAlertDialogNativeCallback("alert", "Saved!", false);
        AlertDialog dialog = shown();
        assertEquals("Saved!", message(dialog));
        assertEquals("v(alert,true,)", answer(dialog, DialogInterface.BUTTON_POSITIVE));
        page.onBrowserPageNeedShowAlertDialogNativeCallback("alert", "Again", false);
        // Cancelling through the 0 sentinel reports false, just as a negative button would.
        assertEquals("v(alert,false,)", answer(shown(), 0));
    }

    @Test
    public void confirmRepliesOkAndCancel() {
        page.onBrowserPageNeedShowConfirmDialogNativeCallback("confirm", "Delete it?", false);
        assertEquals("v(confirm,true,)", answer(shown(), DialogInterface.BUTTON_POSITIVE));
        page.onBrowserPageNeedShowConfirmDialogNativeCallback("confirm", "Delete it?", false);
        assertEquals("v(confirm,false,)", answer(shown(), DialogInterface.BUTTON_NEGATIVE));
    }

    @Test
    public void promptRepliesWithTheTextTyped() {
        // The third argument fills the input field. That is why the field reads Ann before the
        // test replaces it.
        page.onBrowserPageNeedShowPromptDialogNativeCallback("Your name?", "Enter it below", "Ann", false);
        AlertDialog dialog = shown();
        // The prompt's input is the dialog's custom view, not a child found by id.
        EditText input = (EditText) shadowOf(dialog).getView();
        assertEquals("Ann", input.getText().toString());
        input.setText("Bob");
        // Only an accepted prompt carries the typed text: Bob is sent here.
        assertEquals("v(Your name?,true,Bob)", answer(dialog, DialogInterface.BUTTON_POSITIVE));
        page.onBrowserPageNeedShowPromptDialogNativeCallback("Your name?", "Enter it below", "Ann", false);
        // A cancelled prompt sends empty text even though the field still held Ann.
        assertEquals("v(Your name?,false,)", answer(shown(), DialogInterface.BUTTON_NEGATIVE));
    }

    @Test
    public void beforeUnloadRepliesLeaveAndStay() {
        page.onBrowserPageNeedShowBeforeUnloadDialogNativeCallback("Changes you made may not be saved.", true, true);
        assertEquals("v(Changes you made may not be saved.,true,)", answer(shown(), DialogInterface.BUTTON_POSITIVE));
        page.onBrowserPageNeedShowBeforeUnloadDialogNativeCallback("Changes you made may not be saved.", true, true);
        assertEquals("v(Changes you made may not be saved.,false,)", answer(shown(), DialogInterface.BUTTON_NEGATIVE));
    }

    @Test
    public void repostFormAsksAgain() {
        page.onBrowserPageNeedShowRepostFormDialogNativeCallback("http://127.0.0.1/form");
        AlertDialog dialog = shown();
        // The message comes from a string resource and not from the URL. The URL appears only in
        // the reply.
        assertEquals(activity.getString(R.string.repost_form_dialog), message(dialog));
        assertEquals("v(http://127.0.0.1/form,true,)", answer(dialog, DialogInterface.BUTTON_POSITIVE));
        page.onBrowserPageNeedShowRepostFormDialogNativeCallback("http://127.0.0.1/form");
        assertEquals("v(http://127.0.0.1/form,false,)", answer(shown(), DialogInterface.BUTTON_NEGATIVE));
    }

    @Test
    public void dialogOfAnInactivePageWaitsUntilItIsActive() {
        // While the page is inactive, its dialog callback must not produce a showing dialog.
        page.setActive(false);
        page.onBrowserPageNeedShowAlertDialogNativeCallback("alert", "Later", false);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        // The latest dialog may be null, or an older one that is no longer showing; either passes.
        assertTrue(latest == null || !latest.isShowing());
        page.setActive(true);
        // Making the page active again shows the held dialog. shown runs the looper to bring it
        // up.
        assertEquals("Later", message(shown()));
    }

    @Test
    public void authPromptSendsWhatWasTypedOrCancel() {
        page.onNeedShowAuthPromptNativeCallback("127.0.0.1", "Staff");
        AlertDialog dialog = shown();
        // The message is the auth_request resource formatted with the host and the realm, in that
        // order.
        assertEquals(activity.getString(R.string.auth_request, "127.0.0.1", "Staff"),
                ((TextView) dialog.findViewById(R.id.auth_message)).getText().toString());
        ((EditText) dialog.findViewById(R.id.auth_username)).setText("ann");
        ((EditText) dialog.findViewById(R.id.auth_password)).setText("s3cret");
        // OK sends host, realm, true, then the user name and the password exactly as typed.
        assertEquals("nativeRespondAuthResult(127.0.0.1,Staff,true,ann,s3cret)", answer(dialog, DialogInterface.BUTTON_POSITIVE));
        page.onNeedShowAuthPromptNativeCallback("127.0.0.1", "Staff");
        // Cancel sends false with both credentials empty.
        assertEquals("nativeRespondAuthResult(127.0.0.1,Staff,false,,)", answer(shown(), DialogInterface.BUTTON_NEGATIVE));
    }

    @Test
    public void certificateErrorProceedsOrGoesBack() {
        page.onBrowserPageNotifyCertificateErrorNativeCallback("bad.example", "DATE_INVALID", "The certificate has expired.");
        AlertDialog dialog = shown();
        // Only the host and the description appear, on two lines. The error code DATE_INVALID is
        // not shown in the message.
        assertEquals("The certificate of bad.example is not trusted.\nThe certificate has expired.", message(dialog));
        assertEquals("ice(true)", answer(dialog, DialogInterface.BUTTON_POSITIVE));
        page.onBrowserPageNotifyCertificateErrorNativeCallback("bad.example", "DATE_INVALID", "The certificate has expired.");
        assertEquals("ice(false)", answer(shown(), DialogInterface.BUTTON_NEGATIVE));
    }

    @Test
    public void savePasswordAnswersWithTheRequestId() {
        // Each request uses a new id because the reply echoes the id that was passed in. Here 41
        // comes back with the positive answer's 2.
        page.onBrowserPageAskSavePasswordNativeCallback(41, "ann", "s3cret");
        assertEquals("nativeRespondAskSavePassword(41,2)", answer(shown(), DialogInterface.BUTTON_POSITIVE));
        page.onBrowserPageAskSavePasswordNativeCallback(42, "ann", "s3cret");
        // The neutral button answers 1.
        assertEquals("nativeRespondAskSavePassword(42,1)", answer(shown(), DialogInterface.BUTTON_NEUTRAL));
        page.onBrowserPageAskSavePasswordNativeCallback(43, "ann", "s3cret");
        assertEquals("nativeRespondAskSavePassword(43,0)", answer(shown(), DialogInterface.BUTTON_NEGATIVE));
        page.onBrowserPageAskSavePasswordNativeCallback(44, "ann", "s3cret");
        // Backing out answers 0, the same as the negative button.
        assertEquals("nativeRespondAskSavePassword(44,0)", answer(shown(), 0));
    }

    @Test
    public void printWritesThePageThroughTheSystemPrintJob() throws Exception {
        page.onBrowserPagePrintPageNativeCallback();
        // A full idle runs the whole print job, from the engine start call to the written PDF.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Engine.calls.contains("nativeStartPrintPage(300,8270,11690,[])"));
        File pdf = ShadowPrintManager.printed.get(ShadowPrintManager.printed.size() - 1);
        // Decoding as ISO-8859-1 maps each byte to one char, so binary PDF content cannot break
        // the text checks.
        String document = new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1");
        // The header and the page title drawn as a text operator show that the loaded page itself
        // was printed.
        assertTrue(document.startsWith("%PDF") && document.contains("(Form) Tj"));
        // Once the job completes, the adapter is no longer marked started.
        assertFalse(page.printAdapter.started);
    }

    @Test
    public void printIsCancelledWhenThePageCloses() {
        // ShadowPrintManager.printed is a static list, so the test compares against its size at
        // the start instead of zero.
        int printed = ShadowPrintManager.printed.size();
        page.onBrowserPagePrintPageNativeCallback();
        // runOneTask runs only the first queued task. The print is started but not finished,
        // leaving a job open for the close to cancel.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(Engine.calls.contains("nativeStartPrintPage(300,8270,11690,[])"));
        page.onBrowserPageWillCloseNativeCallback();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Engine.calls.contains("nativeCancelPrintPage()"));
        // No new PDF means the cancelled job wrote nothing.
        assertEquals(printed, ShadowPrintManager.printed.size());
        assertNull(page.printAdapter);
    }

    @Test
    public void crashViewOnlyOnTheSecondRecreateWithinTenSeconds() {
        // The host's clock starts near 0, where a device's wall clock never is.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // A first recreate at about 10 s shows no crash view.
        page.onBrowserPageWillRecreateNativeCallback(8195);
        assertNull(page.recreateOverlay);
        // The next recreate comes 11 s later, outside the ten-second window, so again no view
        // appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        page.onBrowserPageWillRecreateNativeCallback(8195);
        assertNull(page.recreateOverlay);
        // This call follows the previous one with no time passing, so it is the second recreate
        // within ten seconds and the crash view is added.
        page.onBrowserPageWillRecreateNativeCallback(8193);
        PageCrashView crash = page.recreateOverlay;
        // The view is placed over the page inside the page's own container.
        assertEquals(page.pageContainer, crash.getParent());
        assertEquals(activity.getString(R.string.page_crash_msg_browser_crashed), crash.message.getText().toString());
        crash.continueButton.performClick();
        // Continue removes the overlay and keeps the same page in the tab.
        assertNull(crash.getParent());
        assertEquals(page, activity.controller.currentTab().puffinPage);
    }

    /** The page crashes twice within 10 s; its crash view's Close is pressed. */
    private PageCrashView closeCrashedPage() {
        // The clock is moved away from 0 first, as in the test above, before the two back-to-back
        // recreates.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        page.onBrowserPageWillRecreateNativeCallback(8196);
        page.onBrowserPageWillRecreateNativeCallback(8196);
        PageCrashView crash = page.recreateOverlay;
        // The box starts out checked. Clicking it stores false under KEY_PAGE_CRASH_REPORT_ISSUE,
        // which the close test reads back.
        crash.reportIssueBox.performClick();
        crash.closeButton.performClick();
        return crash;
    }

    @Test
    public void crashViewCloseDestroysThePageAndBackThenFinishes() throws Exception {
        // A second page first, so the home tab has history to go back through.
        activity.controller.homeTab.loadUrl(Host.page(folder.newFile("second.html"), "<title>Second</title>"));
        // One second of looper time lets the second page finish loading before its PuffinPage is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        page = activity.controller.currentTab().puffinPage;
        PageCrashView crash = closeCrashedPage();
        assertNull(crash.getParent());
        // Close leaves the tab with no page, and clears the class-wide active page.
        assertNull(activity.controller.currentTab().puffinPage);
        assertNull(PuffinPage.activePage);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(PageCrashView.KEY_PAGE_CRASH_REPORT_ISSUE, true));

        // Even though the tab has history, back finishes the activity once its page is gone.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void urlOpenedAfterCrashViewCloseLoadsInANewPage() throws Exception {
        closeCrashedPage();
        String next = Host.page(folder.newFile("next.html"), "<title>Next</title>");
        // A VIEW intent arrives after the tab's page was destroyed. The test expects the engine to
        // load it and a new PuffinPage to hold it.
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(next)));
        Host.runUntilLoaded(activity);
        assertTrue(Engine.calls.contains("a(" + next + ")"));
        PuffinPage loaded = activity.controller.currentTab().puffinPage;
        assertEquals(next, loaded.url);
        assertEquals("Next", loaded.title);
    }
}
