/*
 * Drives a page's file-input upload end to end under Robolectric. The engine's chooser callback
 * opens a source dialog, a test clicks one source, the activity starts a chooser or capture
 * activity for a result, and the test hands back that result. Each test then checks what reached
 * the engine in Engine.uploads and Engine.calls, the page's progress view, the audio-focus tag
 * held while uploading, and the toasts or alert dialogs shown. Setup loads a page whose only
 * control is a file input and registers the device's chooser, and the helpers at the end share
 * files, register fake apps and drain the main looper, where engine callbacks run.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ProgressBar;

import androidx.core.content.FileProvider;

import com.fenvoro.app.BrowserActivity;
import com.fenvoro.lemonade.PuffinPage;
import com.fenvoro.lemonade.UploadProgressView;
import com.fenvoro.puffinChatGPT.R;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;

import engine.Engine;
import engine.ShadowPuffinPage;
import host.Host;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UploadsTest {
    /**
     * Gives each test a fresh directory for the form page, which JUnit deletes after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set anew before every test together with page, the current tab's page whose native callbacks
     * the tests call directly.
     */
    private BrowserActivity activity;
    private PuffinPage page;

    @Before
    public void openAPageWithAFileInput() throws Exception {
        // A new process builds the file provider's roots anew (the app's folders differ per run here).
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        activity = (BrowserActivity) Host.launchLoaded(Host.page(folder.newFile("form.html"),
                "<title>Form</title><input type=file>"));
        page = activity.controller.currentTab().puffinPage;
        // The device's app chooser.
        installApp(new Intent(Intent.ACTION_CHOOSER), "android");
    }

    @Test
    public void uploadsALocalFile() throws Exception {
        // Seeded by its length, so the same 150,000 bytes come back on every run.
        byte[] content = randomBytes(150_000);
        Uri document = shared(new File(activity.getExternalCacheDir(), "report.pdf"), content);

        // Request code 2 is the chooser for a local file, which wraps the GET_CONTENT intent in
        // EXTRA_INTENT with the input's accept value as its type.
        ShadowActivity.IntentForResult chooser = pick("application/pdf", R.string.upload_choose_from_local);
        assertEquals(2, chooser.requestCode);
        Intent getContent = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, getContent.getAction());
        assertEquals("application/pdf", getContent.getType());
        // The result is handled at once: Engine.uploads is read next without running the looper.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(document));

        ShadowPuffinPage.Upload sent = Engine.uploads.get(0);
        assertEquals("report.pdf", sent.name);
        assertEquals(content.length, sent.size);
        assertArrayEquals(content, sent.bytes);

        // The view is kept because page.uploadDialog turns null when the upload ends, which is
        // also what stops the loop below.
        UploadProgressView progress = page.uploadDialog;
        ProgressBar bar = progress.findViewById(R.id.upload_progress);
        List<Integer> seen = new ArrayList<>();
        boolean held = false;
        // Runs at most 50 main-looper tasks one at a time, noting each progress value that differs
        // from the last one noted and whether the upload tag was held at any step.
        for (int i = 0; i < 50 && page.uploadDialog != null; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            held |= uploadTagHeld();
            if (seen.isEmpty() || seen.get(seen.size() - 1) != bar.getProgress()) {
                seen.add(bar.getProgress());
            }
        }
        // Only the last three steps are checked; 43 and 87 are 65,536 and 131,072 of the 150,000
        // bytes as whole percentages rounded down.
        assertEquals(Arrays.asList(43, 87, 100), seen.subList(seen.size() - 3, seen.size()));
        assertTrue(held);
        assertEquals("Upload complete.", ShadowToast.getTextOfLatestToast());
        assertNull(progress.getParent());
        // The audio-focus tag is checked only once the looper is idle.
        idle();
        assertFalse(uploadTagHeld());
    }

    @Test
    public void takesAPhotoForTheUpload() throws Exception {
        // Without a registered camera app the capture intent would resolve to no activity.
        installCameraApp(MediaStore.ACTION_IMAGE_CAPTURE);
        // Registers a handler for the permission-request intent under the package that the package
        // manager names as its permission controller.
        String controller = ReflectionHelpers.callInstanceMethod(activity.getPackageManager(), "getPermissionControllerPackageName");
        installApp(new Intent("android.content.pm.action.REQUEST_PERMISSIONS").setPackage(controller), String.valueOf(controller));
        pick("image/*", R.string.upload_take_picture);
        // The camera permission is asked for before any capture starts, and the test grants it and
        // then reports the grant to the activity itself.
        ShadowActivity.PermissionsRequest ask = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(ask.requestedPermissions));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        // Request code 8 is the photo capture, and EXTRA_OUTPUT is a content URI under the app's
        // file provider for the file the app prepared.
        assertEquals(8, capture.requestCode);
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.fenvoro.puffinChatGPT.fileprovider", output.getAuthority());
        // The camera app writes the photo into the URI it was given.
        byte[] photo = randomBytes(20_000);
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            out.write(photo);
        }
        // Null result data: the photo is read from the prepared file that the camera wrote.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);

        ShadowPuffinPage.Upload sent = Engine.uploads.get(0);
        // The name is a path ending in tmp/IMG_, eight digits, an underscore, six or more digits
        // and .jpg.
        assertTrue(sent.name, sent.name.matches(".*/tmp/IMG_\\d{8}_\\d{6}\\d*\\.jpg"));
        assertArrayEquals(photo, sent.bytes);
        idle();
        assertEquals("Upload complete.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRecordedVideoAndACaptureWithoutThePreparedFileAreUploadedFromTheResultData() throws Exception {
        installCameraApp(MediaStore.ACTION_VIDEO_CAPTURE);
        installCameraApp(MediaStore.ACTION_IMAGE_CAPTURE);
        // Granted in advance, so no permission request comes before either capture.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        byte[] video = randomBytes(3_000);
        Uri recorded = shared(new File(activity.getExternalCacheDir(), "clip.mp4"), video);

        ShadowActivity.IntentForResult capture = pick("video/mp4", R.string.upload_record_video);
        // Request code 6 is a video capture started directly, not through a chooser.
        assertEquals(6, capture.requestCode);
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.intent.getAction());
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, new Intent().setData(recorded));
        assertEquals("clip.mp4", Engine.uploads.get(0).name);
        assertArrayEquals(video, Engine.uploads.get(0).bytes);
        idle();

        capture = pick("image/*", R.string.upload_take_picture);
        // The prepared file is gone (as after the picker lost it): the photo comes in the result.
        activity.uploadHelper.cameraFile = null;
        byte[] photo = randomBytes(1_000);
        Uri returned = shared(new File(activity.getExternalCacheDir(), "photo.jpg"), photo);
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, new Intent().setData(returned));
        assertEquals("photo.jpg", Engine.uploads.get(1).name);
        assertArrayEquals(photo, Engine.uploads.get(1).bytes);
    }

    @Test
    public void cancellingTheSourceDialogOrTheChooserTellsTheEngine() {
        // An empty accept value; clicking the cancel item records cufc() and clears the pending
        // request.
        pick("", R.string.alert_dialog_cancel);
        assertEquals("cufc()", lastCall());
        assertNull(activity.uploadHelper.request);

        ShadowActivity.IntentForResult chooser = pick("", R.string.upload_choose_from_local);
        // Cleared so that lastCall reflects the cancelled chooser and not the earlier dialog.
        Engine.calls.clear();
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertEquals("cufc()", lastCall());
        assertNull(activity.uploadHelper.request);
        assertNull(page.uploadDialog);
        assertTrue(Engine.uploads.isEmpty());

        // A chooser that answers OK with no result uploads nothing.
        chooser = pick("", R.string.upload_choose_from_local);
        // RESULT_OK with null data still clears the request, and nothing is uploaded.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertNull(activity.uploadHelper.request);
        assertTrue(Engine.uploads.isEmpty());
    }

    @Test
    public void cancellingTheProgressViewAbortsTheUpload() throws Exception {
        startUpload();
        UploadProgressView progress = page.uploadDialog;
        // Runs tasks until the upload has taken its audio-focus tag, for at most 10 tasks.
        for (int i = 0; i < 10 && !uploadTagHeld(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(uploadTagHeld());
        assertNotNull(page.uploadDialog);
        // The upload is still on its way when the person cancels.
        progress.findViewById(R.id.upload_cancel).performClick();
        assertEquals("au()", lastCall());
        assertNull(page.uploadDialog);
        assertNull(progress.getParent());
        // Reset so that a completion toast posted after the abort would show up; none must.
        ShadowToast.reset();
        idle();
        assertNull(ShadowToast.getLatestToast());
        assertFalse(uploadTagHeld());
    }

    @Test
    public void aFailedUploadShowsItsDialog() throws Exception {
        startUpload();
        UploadProgressView progress = page.uploadDialog;
        // The code and message go into the dialog text as "(code:message)"; code 0 gives the "not
        // allowed" title and text instead.
        page.showUploadFailedNativeCallback(413, "too large");
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Upload error", shadowOf(failed).getTitle().toString());
        assertEquals("The file could not be uploaded. (413:too large)", shadowOf(failed).getMessage().toString());
        assertNull(progress.getParent());

        page.showUploadFailedNativeCallback(0, "executables");
        failed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Upload not allowed", shadowOf(failed).getTitle().toString());
        assertEquals("This file cannot be uploaded: executables", shadowOf(failed).getMessage().toString());
    }

    @Test
    public void aResultForAClosedPageShowsUploadFailed() throws Exception {
        Uri document = shared(new File(activity.getExternalCacheDir(), "a.txt"), randomBytes(10));
        ShadowActivity.IntentForResult chooser = pick("", R.string.upload_choose_from_local);
        // The page closes while the chooser is still open, so the later result has no page to
        // upload to.
        page.onBrowserPageWillCloseNativeCallback();
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(document));
        assertEquals("Upload failed.", ShadowToast.getTextOfLatestToast());
        assertTrue(Engine.uploads.isEmpty());
    }

    /** The engine asks for a file; the person picks the source labelled label. */
    private ShadowActivity.IntentForResult pick(String accept, int label) {
        // Items are found by their label text, so their order in the dialog does not matter; a
        // missing label gives index -1.
        page.onBrowserPageNeedShowFileChooserDialogNativeCallback(false, accept);
        AlertDialog sources = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] items = shadowOf(sources).getItems();
        shadowOf(sources).clickOnItem(Arrays.asList(items).indexOf(activity.getString(label)));
        // Runs the posted work so that the activity started for a result is recorded before it is
        // read.
        idle();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private void startUpload() throws Exception {
        // 100,000 bytes, enough that the upload is still running once the test holds the view.
        Uri document = shared(new File(activity.getExternalCacheDir(), "notes.txt"), randomBytes(100_000));
        ShadowActivity.IntentForResult chooser = pick("", R.string.upload_choose_from_local);
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(document));
        assertNotNull(page.uploadDialog);
    }

    /** The file, offered through the app's file provider as a document provider offers it. */
    private Uri shared(File file, byte[] content) throws Exception {
        Files.write(file.toPath(), content);
        // The authority must match the app's provider; the file lies in the external cache
        // directory that the provider serves.
        return FileProvider.getUriForFile(activity, "com.fenvoro.puffinChatGPT.fileprovider", file);
    }

    private void installCameraApp(String action) {
        installApp(new Intent(action), "com.example.camera");
    }

    /**
     * A ResolveInfo with a package and activity name is enough for the package manager to resolve
     * the intent to that app.
     */
    private void installApp(Intent handled, String packageName) {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = packageName;
        app.activityInfo.name = packageName + ".Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(handled, app);
    }

    /**
     * The upload holds an audio-focus tag whose name starts with the page's upload prefix.
     */
    private boolean uploadTagHeld() {
        for (String tag : activity.getAudioFocusHandler().tags) {
            if (tag.startsWith("PuffinPage.upload.")) {
                return true;
            }
        }
        return false;
    }

    private static String lastCall() {
        return Engine.calls.get(Engine.calls.size() - 1);
    }

    private static byte[] randomBytes(int n) {
        byte[] bytes = new byte[n];
        new Random(n).nextBytes(bytes);
        return bytes;
    }

    private static void idle() {
        // Runs every ready main-looper task, including engine callbacks posted to it.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
