/*
 * Robolectric tests for the plugin view's camera, microphone and file upload paths and what each
 * sends to the engine. setUp launches a page with an embed, registers a back camera (id 0, 90
 * degrees) and a front camera (id 1, 270 degrees), resets the static camera choice and creates the
 * plugin, then clears Engine.calls so each test sees only its own calls. Tests turn a feature on
 * through the plugin's private methods, then play the system's parts in order: grant() answers the
 * permission request, surface() creates the preview surface, frame() delivers one preview frame.
 * Camera on/off changes posted as CameraStateEvent on the app event bus are collected into
 * cameraStates.
 */
package com.fenvoro.lemonade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import androidx.core.content.FileProvider;

import com.fenvoro.app.BrowserActivity;
import com.fenvoro.puffinChatGPT.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import engine.Engine;
import host.Host;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import unnamed.AppEventBus;
import unnamed.CameraErrorEvent;
import unnamed.CameraStateEvent;
import unnamed.CameraSwitchEvent;
import unnamed.MirrorToggleEvent;

@RunWith(RobolectricTestRunner.class)
public class PluginTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private BrowserActivity activity;
    private PuffinPage page;
    private PepperObjectView plugin;
    public final List<Boolean> cameraStates = new ArrayList<>();

    /** A page whose engine created a plugin view; the device has a back camera (0) and a front one (1). */
    @Before
    public void openAPageWithAPlugin() throws Exception {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        activity = (BrowserActivity) Host.launchLoaded(Host.page(folder.newFile("plugin.html"),
                "<title>Plugin</title><embed src=chat.swf>"));
        page = activity.controller.currentPage();
        // Sensor orientations 90 for the back camera and 270 for the front one are what the frame
        // rotation expectations are built on.
        camera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        camera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        String controller = ReflectionHelpers.callInstanceMethod(activity.getPackageManager(), "getPermissionControllerPackageName");
        ResolveInfo dialog = new ResolveInfo();
        dialog.activityInfo = new ActivityInfo();
        dialog.activityInfo.packageName = String.valueOf(controller);
        dialog.activityInfo.name = controller + ".Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent("android.content.pm.action.REQUEST_PERMISSIONS").setPackage(controller), dialog);
        // Subscribes onEvent so camera on/off events land in cameraStates.
        AppEventBus.getInstance(activity).register(this);

        // A new process: no camera chosen yet.
        PepperObjectView.cameraIndex = -1;
        // Created through the static native callback and given its web layer before any test turns
        // on a feature.
        plugin = PepperObjectView.createNativeCallback();
        ReflectionHelpers.callInstanceMethod(plugin, "didSetWebLayerNativeCallback");
        // Cleared last so calls made during setup do not appear in the tests' whole-list
        // comparisons.
        Engine.calls.clear();
    }

    @Subscribe
    public void onEvent(CameraStateEvent event) {
        cameraStates.add(event.enabled);
    }

    @Test
    public void cameraFramesReachTheEngine() {
        enableCamera();
        // A single true: enabling the camera posted one CameraStateEvent.
        assertEquals(Arrays.asList(true), cameraStates);
        assertTrue(keepsScreenOn("camera"));
        // The front camera (sensor at 270 degrees) was chosen.
        frame();
        // The display is at rotation 0 by default, so the front camera's 270 passes through
        // unchanged; the last field stays false until mirroring is toggled.
        assertEquals(Arrays.asList("uvcf(640,480,270,false)"), Engine.calls);

        AppEventBus.getInstance(activity).post(new MirrorToggleEvent());
        frame();
        // Toggling mirroring flips the last field to true without posting a camera state change.
        assertEquals("uvcf(640,480,270,true)", Engine.calls.get(1));

        // Flipping reopens the preview on the next camera, the back one.
        AppEventBus.getInstance(activity).post(new CameraSwitchEvent());
        // The reopened preview needs its surface created again; surface() now finds it through
        // cameraPreview.surfaceView.
        surface();
        frame();
        assertEquals("uvcf(640,480,90,false)", Engine.calls.get(2));
        // The switch closed the front camera (false) and opened the back one (true).
        assertEquals(Arrays.asList(true, false, true), cameraStates);

        AppEventBus.getInstance(activity).post(new CameraErrorEvent());
        idle();
        // A camera error drops the preview, posts false and releases the screen-on hold.
        assertNull(plugin.cameraPreview);
        assertEquals(Arrays.asList(true, false, true, false), cameraStates);
        assertFalse(keepsScreenOn("camera"));
    }

    @Test
    public void stalledOrFailedCameraIsReopenedOnThePreviewSurface() {
        enableCamera();
        // No frames for 2 s: the camera is reopened and previews on the plugin's surface again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(shadowOf(plugin.cameraPreview.camera).isPreviewing());
        // Reopening after the stall shows as a close then an open: false, true after the first
        // true.
        assertEquals(Arrays.asList(true, false, true), cameraStates);

        // The camera service dies (error 100): the same.
        Camera camera = plugin.cameraPreview.camera;
        // The error callback the plugin registered is read from the Camera's field and called
        // directly, as the camera service would.
        ReflectionHelpers.<Camera.ErrorCallback>getField(camera, "mErrorCallback").onError(100, camera);
        assertTrue(shadowOf(plugin.cameraPreview.camera).isPreviewing());
    }

    @Test
    public void frameRotationFollowsTheDisplayAndTheCamera() {
        // Display rotation is set before enabling, so the very first frame already accounts for
        // it.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        enableCamera();
        frame();
        // Front camera: (270 + 90) % 360.
        assertEquals(Arrays.asList("uvcf(640,480,0,false)"), frames());

        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_270);
        AppEventBus.getInstance(activity).post(new CameraSwitchEvent());
        // Switching reopens on the back camera, whose preview surface has to be created again
        // before frames flow.
        surface();
        frame();
        // Back camera: (90 - 270 + 360) % 360.
        assertEquals("uvcf(640,480,180,false)", frames().get(1));
    }

    @Test
    public void microphoneStartsAfterThePermission() {
        // Turning the microphone on asks for RECORD_AUDIO; after grant() and an idle, the engine
        // has exactly one call, sais().
        ReflectionHelpers.callInstanceMethod(plugin, "setAudioMicEnabled", ClassParameter.from(boolean.class, true));
        grant(Manifest.permission.RECORD_AUDIO);
        idle();
        assertEquals(Arrays.asList("sais()"), Engine.calls);
        // The hold is tagged audioMic, apart from the camera's tag, so each feature keeps the
        // screen on under its own tag.
        assertTrue(keepsScreenOn("audioMic"));

        ReflectionHelpers.callInstanceMethod(plugin, "setAudioMicEnabled", ClassParameter.from(boolean.class, false));
        idle();
        // Turning it off removes the audioMic hold or clears the window flag, either of which
        // makes keepsScreenOn false.
        assertFalse(keepsScreenOn("audioMic"));
    }

    @Test
    public void chosenFileIsStreamedToThePlugin() throws Exception {
        byte[] content = "a picture, as far as the plugin can tell".getBytes("UTF-8");
        File picture = new File(activity.getExternalCacheDir(), "avatar.png");
        Files.write(picture.toPath(), content);
        // A content URI from the app's file provider, as a file picker would return it; the
        // authority has to be the one the provider is registered under.
        Uri shared = FileProvider.getUriForFile(activity, "com.fenvoro.puffinChatGPT.fileprovider", picture);

        ShadowActivity.IntentForResult chooser = chooseLocalFile(".png,.jpg");
        assertEquals("image/*", chooser.intent.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getType());
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(shared));
        // One ufs call carries the name avatar.png and the byte count read through the URI; the
        // bytes themselves land in Engine.uploads.
        assertEquals(Arrays.asList("ufs(true,avatar.png," + content.length + ")"), Engine.calls);
        assertArrayEquals(content, Engine.uploads.get(0).bytes);
        idle();
        // After the upload the page's upload dialog reference is cleared.
        assertNull(page.uploadDialog);

        // Cancelling the chooser cancels the plugin's request.
        Engine.calls.clear();
        ReflectionHelpers.callInstanceMethod(plugin, "showFileChooserNativeCallback",
                ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, ".txt"));
        // Cancelling the dialog of upload sources with no source chosen records au() and nothing
        // else.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        idle();
        assertEquals(Arrays.asList("au()"), Engine.calls);
    }

    private ShadowActivity.IntentForResult chooseLocalFile(String accept) {
        ReflectionHelpers.callInstanceMethod(plugin, "showFileChooserNativeCallback",
                ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, accept));
        AlertDialog sources = ShadowAlertDialog.getLatestAlertDialog();
        List<CharSequence> items = Arrays.asList(shadowOf(sources).getItems());
        // The local-file item is found by its label rather than by position, so reordering the
        // sources does not break the test.
        shadowOf(sources).clickOnItem(items.indexOf(activity.getString(R.string.upload_choose_from_local)));
        idle();
        // Clicking it starts the system chooser for result; callers answer it with receiveResult.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private void enableCamera() {
        ReflectionHelpers.callInstanceMethod(plugin, "setVideoCameraEnabled", ClassParameter.from(boolean.class, true));
        // Enabling asks for CAMERA; grant() answers it and surface() creates the preview surface
        // the plugin added, after which cameraPreview exists for frame().
        grant(Manifest.permission.CAMERA);
        surface();
    }

    /** The system's part: the user allows the permission asked for. */
    private void grant(String permission) {
        // Checks that exactly this one permission was asked for, grants it in the shadow
        // application so later checks pass, then delivers the result to the activity under the
        // request's own code.
        ShadowActivity.PermissionsRequest ask = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(permission), Arrays.asList(ask.requestedPermissions));
        shadowOf(activity.getApplication()).grantPermissions(permission);
        activity.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    /** The system's part: the preview surface the plugin added to the page is created. */
    private void surface() {
        // Before a preview exists, the plugin's SurfaceView is taken as the last child of the page
        // container, where the plugin just added it; afterwards the preview's own view is used.
        SurfaceView view = plugin.cameraPreview == null ? (SurfaceView) page.pageContainer.getChildAt(page.pageContainer.getChildCount() - 1)
                : plugin.cameraPreview.surfaceView;
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        // Iterates a copy, so a callback that adds or removes callbacks while running cannot
        // disturb the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
            // Each callback sees the surface created and then changed to 1 by 1 with format 0.
            callback.surfaceChanged(holder, 0, 1, 1);
        }
        idle();
    }

    /** The camera delivers one preview frame. */
    private void frame() {
        // An empty frame of exactly previewBufferSize bytes, the size the preview's buffer has.
        shadowOf(plugin.cameraPreview.camera).invokePreviewCallback(new byte[plugin.cameraPreview.previewBufferSize]);
    }

    /**
     * Keeps only the uvcf entries, so other engine calls in between do not shift the indexes the
     * rotation test checks.
     */
    private static List<String> frames() {
        List<String> frames = new ArrayList<>();
        for (String call : Engine.calls) {
            if (call.startsWith("uvcf(")) {
                frames.add(call);
            }
        }
        return frames;
    }

    private static void camera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        // Added to the shadow camera under the given id; ids 0 and 1 are the two cameras the tests
        // switch between.
        ShadowCamera.addCameraInfo(id, info);
    }

    private boolean keepsScreenOn(String tag) {
        boolean held = false;
        for (String t : activity.getAudioFocusHandler().tags) {
            // A hold matches only with this exact tag for this page: PuffinPage., the tag, a dot,
            // then the page's hash code.
            held |= t.equals("PuffinPage." + tag + "." + page.hashCode());
        }
        boolean flag = (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
        // True only when the tagged hold exists and the window also keeps the screen on.
        return held && flag;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
