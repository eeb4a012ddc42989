/*
 * Java side of a plugin view that native code drives: native code calls the private callbacks to
 * attach the view to PuffinPage.activePage, show or delete it and switch the camera or microphone,
 * and the public methods forward uploads and video frames to native methods. Camera capture lives
 * in the inner CameraPreview, which adds a one-pixel SurfaceView to the page container, opens the
 * camera when that surface is created and closes it when the surface goes away. Enabling the
 * camera or microphone asks for a runtime permission first. A camera switch sets
 * cameraRestartPending and disables the camera, so resetCamera re-enables it with the new static
 * cameraIndex.
 */
package com.fenvoro.lemonade;

import android.Manifest;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.fenvoro.puffinChatGPT.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.chromium.base.annotations.CalledByNative;

import unnamed.CameraErrorEvent;
import unnamed.CameraStateEvent;
import unnamed.CameraSwitchEvent;
import unnamed.MirrorToggleEvent;
import unnamed.TextHelpers;
import unnamed.FileChooserFactory;
import unnamed.NativeObjectView;
import unnamed.DownloadChangedEvent;
import org.greenrobot.eventbus.Subscribe;
import unnamed.AppEventBus;
import com.fenvoro.singletab.TabStackController;

public class PepperObjectView extends NativeObjectView {

    /**
     * Value handed out by getNativeClass.
     */
    private long mNativeClass;
    /**
     * Shared by every instance; -1 means no camera has been chosen yet. The first constructor run
     * replaces it, setVideoCameraId overwrites it, and each new CameraPreview opens the camera it
     * names.
     */
    public static int cameraIndex = -1;

    /**
     * Owns one camera session and its preview surface. Its lifetime follows the SurfaceHolder
     * callbacks: surface creation opens the camera, a surface change (re)starts the preview, and
     * destruction closes the camera.
     */
    public final class CameraPreview implements SurfaceHolder.Callback {

        public PepperObjectView owner;
        /**
         * Null whenever no camera is open; openCamera and closeCamera change it only while holding
         * this object's lock.
         */
        public Camera camera = null;
        public int cameraId = 0;
        /**
         * Byte size of one YV12 preview frame, computed in openCamera from the chosen preview
         * size.
         */
        public int previewBufferSize = 0;
        public SurfaceView surfaceView = null;
        public SurfaceHolder surfaceHolder = null;
        /**
         * True only between a successful startPreview and the next stopPreview, so stopPreview is
         * never called on a preview that is not running.
         */
        public boolean previewing = false;
        public Handler handler;
        public Runnable restartRunnable;
        /**
         * Reset to 0 whenever the camera is closed.
         */
        public int frameCounter = 0;
        /**
         * Last display rotation and camera sensor orientation seen by getDisplayOrientation; -1
         * until the first call.
         */
        public int lastRotation = -1;
        public int lastOrientation = -1;
        /**
         * Flipped by MirrorToggleEvent while a camera is open and reset to false on close.
         */
        public boolean mirrored = false;

        /**
         * The surface goes into the page container of the enclosing view, so that view must
         * already be attached to a page or the container lookup throws.
         */
        public CameraPreview(PepperObjectView owner, int id) {
            this.owner = owner;
            this.handler = new Handler();
            // Restarts the camera a while after the preview has started, and shows the reopened
            // camera on the surface again as a surface change does
            this.restartRunnable = new Runnable() {
                public void run() {
                    closeCamera();
                    openCamera();
                    // surfaceChanged ignores its format and size arguments, so the zeros only
                    // satisfy the signature.
                    surfaceChanged(surfaceHolder, 0, 0, 0);
                }
            };

            int cameraCount = Camera.getNumberOfCameras();
            Camera.CameraInfo info = new Camera.CameraInfo();

            for (int index = 0; index < cameraCount; index ++) {
                Camera.getCameraInfo(index, info);

                int index2 = PepperObjectView.cameraIndex;
            }

            this.cameraId = id;

            // Taken from the enclosing PepperObjectView rather than owner; in
            // setVideoCameraEnabled both are the same view.
            ViewGroup container = PepperObjectView.this.page.pageContainer;

            this.surfaceView = new SurfaceView(owner.getContext());
            this.surfaceHolder = this.surfaceView.getHolder();
            this.surfaceHolder.addCallback(this);
            // Older platforms need push buffers before a camera can draw into the holder.
            this.surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            this.surfaceView.setVisibility(View.GONE);
            this.surfaceView.setAlpha(1.0F);

            // A 1x1 view at the top-left corner gives the camera a display target without showing
            // the preview on the page.
            FrameLayout.LayoutParams layoutParamsB
                    = new FrameLayout.LayoutParams(1, 1);
            layoutParamsB.leftMargin = 0;
            layoutParamsB.topMargin = 0;
            layoutParamsB.gravity = Gravity.TOP | Gravity.LEFT;
            container.addView(this.surfaceView, layoutParamsB);
            // Once the view is in the container and visible, its surface can be created, which
            // reaches surfaceCreated and so openCamera.
            this.surfaceView.setVisibility(View.VISIBLE);
        }

        /**
         * Converts the display rotation to degrees and combines it with the sensor orientation.
         * For a front camera with orientation 270 at rotation 90 the result is (270 + 90) % 360 =
         * 0; for a back camera with orientation 90 at rotation 270 it is (90 - 270 + 360) % 360 =
         * 180. It also records the rotation and orientation it saw.
         */
        public static int getDisplayOrientation(CameraPreview preview) {
            PepperObjectView owner = preview.owner;

            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(preview.cameraId, info);

            WindowManager wm = (WindowManager) owner.getContext().getSystemService(Context.WINDOW_SERVICE);
            int rotation = wm.getDefaultDisplay().getRotation();

            int deg = 0;

            // A rotation outside the four constants leaves deg at 0.
            switch (rotation) {
                case Surface.ROTATION_0: deg = 0; break;
                case Surface.ROTATION_90: deg = 90; break;
                case Surface.ROTATION_180: deg = 180; break;
                case Surface.ROTATION_270: deg = 270; break;
            }

            int result = 0;

            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                result = (info.orientation + deg) % 360;
            } else {
                // Adding 360 keeps the value non-negative, because Java's % keeps the sign of a
                // negative left operand.
                result = (info.orientation - deg + 360) % 360;
            }

            if (preview.lastRotation != rotation ||
                    preview.lastOrientation != info.orientation) {
                int orientation = info.orientation;

                preview.lastRotation = rotation;
                preview.lastOrientation = orientation;
            }
            return result;
        }

        /**
         * No-op when a camera is already open. Otherwise the camera is opened only if the device
         * reports a back or front camera, then configured and given buffers under the lock; the
         * owner is told afterwards, outside the lock.
         */
        public final void openCamera() {
            boolean succeed = false;

            synchronized(this) {
                if (this.camera == null) {
                    PackageManager packageManager
                            = owner.getContext().getPackageManager();

                    if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)
                            || packageManager.hasSystemFeature(PackageManager
                            .FEATURE_CAMERA_FRONT)) {
                        // Having camera feature
                        try {
                            this.camera = Camera.open(this.cameraId);
                        } catch (Exception e) {
                            // An open failure returns before anything is published, so the owner's
                            // cameraPreview and the CameraStateEvent stay unchanged.
                            return;
                        }

                        if (this.camera != null) {
                            succeed = true;
                        }
                    }

                    if (succeed) {
                        Camera.Parameters parameters = this.camera.getParameters();
                        int preferredFormat = parameters.getPreviewFormat();
                        List<Integer> formats = parameters.getSupportedPreviewFormats();

                        for (Integer format : formats) {
                            int index = PepperObjectView.cameraIndex;
                        }

                        Camera.Size preferredSize = parameters.getPreferredPreviewSizeForVideo();

                        // Find the nearest size to 640 * 480
                        int previewWidth = 640;
                        int previewHeight = 480;
                        // -1 marks that no size has been scored yet; with an empty size list the
                        // 640x480 defaults are kept.
                        int diff = -1;

                        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();

                        for (Camera.Size size : sizes) {
                            // Score is the summed width and height distance from 640x480. For
                            // sizes 640x360 (score 120) and 720x480 (score 80), 720x480 wins; on
                            // equal scores the strict < keeps the first listed size.
                            int sizeDiff = Math.abs(size.width - 640) +
                                    Math.abs(size.height - 480);

                            if (diff == -1 || sizeDiff < diff) {
                                diff = sizeDiff;
                                previewWidth = size.width;
                                previewHeight = size.height;
                            }

                        }

                        List<int[]> fpsRanges = parameters.getSupportedPreviewFpsRange();

                        for (int[] ranges : fpsRanges) {
                            int index = PepperObjectView.cameraIndex;

                            int minFps = ranges[Camera.Parameters.PREVIEW_FPS_MIN_INDEX];
                            int maxFps = ranges[Camera.Parameters.PREVIEW_FPS_MAX_INDEX];
                        }

                        // YV12 is set whatever the camera's own preferred format is, because the
                        // buffer size below assumes YV12 layout.
                        parameters.setPreviewFormat(ImageFormat.YV12);
                        parameters.setPreviewSize(previewWidth, previewHeight);

                        this.camera.setParameters(parameters);
                        this.camera.getParameters().getPreviewFormat();

                        this.camera.setErrorCallback(new CameraErrorListener(this));
                        // YV12 buffer: 16-aligned Y plane plus two 16-aligned chroma planes
                        int YSize = (previewWidth + 15) & (~15);
                        int CSize = ((previewWidth / 2) + 15) & (~15);
                        YSize *= previewHeight;
                        CSize = CSize * previewHeight / 2;
                        // Each plane stride is rounded up to a multiple of 16. For 176x144: Y
                        // stride 176 gives 25344 bytes, chroma stride (88 + 15) & ~15 = 96 gives
                        // 96 * 144 / 2 = 6912 bytes per plane, so one frame needs 25344 + 2 * 6912
                        // = 39168 bytes.
                        this.previewBufferSize = YSize + 2 * CSize;

                        // In callback-with-buffer mode the camera delivers frames only into
                        // buffers queued with addCallbackBuffer, so these three frame-sized
                        // buffers are what the preview callback receives.
                        this.camera.addCallbackBuffer(new byte[this.previewBufferSize]);
                        this.camera.addCallbackBuffer(new byte[this.previewBufferSize]);
                        this.camera.addCallbackBuffer(new byte[this.previewBufferSize]);

                        PepperObjectView host = this.owner;

                        if (succeed) {
                            this.camera.setPreviewCallbackWithBuffer(new CameraPreviewCallback(this, host));
                        }
                    }
                }
            }

            // Publishing happens after the lock is released. Setting host.cameraPreview is what
            // the rest of the view treats as "camera on".
            if (succeed) {
                PepperObjectView host = this.owner;
                host.cameraPreview = this;
                // pageListener is assumed to be a TabStackController here and at every other cast.
                if (host.pageListener != null) {
                    ((TabStackController) host.pageListener).activity.getAudioFocusHandler()
                            .postWithTag(true, host.page, "camera");
                }

                host.eventBus.post(new CameraStateEvent(true));
            }
        }

        /**
         * Stops a running preview, releases the camera and clears per-session state under the
         * lock. The owner is reset only when a camera was actually closed, so a second call does
         * nothing.
         */
        public final void closeCamera() {
            boolean closed = false;

            synchronized(this) {
                if (this.camera != null) {
                    if (this.camera != null && this.previewing == true) {
                        this.camera.stopPreview();
                        this.previewing = false;
                    }

                    this.camera.release();
                    this.camera = null;
                    this.frameCounter = 0;
                    this.mirrored = false;

                    // Cancels a pending restart so a released camera is not reopened by the queued
                    // runnable.
                    handler.removeCallbacks(restartRunnable);

                    closed = true;
                }
            }

            if (closed) {
                // Called outside the lock because resetCamera can re-enable the camera and build a
                // new preview.
                owner.resetCamera();
            }
        }

        /**
         * Does nothing without an open camera. Otherwise it stops any running preview, attaches
         * the holder and starts the preview again. Each successful start schedules
         * restartRunnable, which calls back into this method, so while the surface lives the
         * camera is reopened about every two seconds.
         */
        @Override
        public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            if (this.camera != null) {
                if (this.camera != null && this.previewing == true) {
                    this.camera.stopPreview();
                    this.previewing = false;
                }

                if (this.camera != null && this.previewing == false) {
                    try {
                        this.camera.setPreviewDisplay(this.surfaceHolder);
                    } catch (IOException exception) {
                        // closeCamera also notifies the owner through resetCamera.
                        closeCamera();

                        return;
                    }

                    try {
                        this.camera.startPreview();
                    } catch (Exception e) {
                        this.camera.release();
                        this.camera = null;

                        return;
                    }

                    // Delay in milliseconds before restartRunnable closes and reopens the camera.
                    this.handler.postDelayed(restartRunnable, 2000);
                    this.previewing = true;
                }
            }
        }

        @Override
        public final void surfaceCreated(SurfaceHolder holder) {
            openCamera();
        }

        @Override
        public final void surfaceDestroyed(SurfaceHolder holder) {
            closeCamera();
        }
    }

    /**
     * Non-null only between a successful openCamera and the resetCamera that follows closeCamera.
     * setVideoCameraId, didSetInActive and the event handlers read it as "camera enabled".
     */
    public CameraPreview cameraPreview = null;

    /**
     * Scale from native coordinates to layout pixels for the text control.
     */
    public float density = 1.0F;

    private void didEnterTheaterModeNativeCallback() {
    }

    private void didExitTheaterModeNativeCallback() {
    }

    private void didSetErrorNativeCallback(int errorCount) {
        BitmapFactory.decodeResource(getResources(), R.drawable.flashplayer);
        invalidate();
    }

    /**
     * Going inactive with a camera open disables the camera and remembers that; becoming active
     * re-enables it only when it was paused this way, which goes through the permission request
     * again.
     */
    @CalledByNative
    private void didSetInActive(boolean active) {
        if (active) {
            if (cameraPausedByInactive) {
                PepperObjectView.this.setVideoCameraEnabled(true);
                cameraPausedByInactive = false;
            }
        } else {
            if (cameraPreview != null) {
                PepperObjectView.this.setVideoCameraEnabled(false);
                cameraPausedByInactive = true;
            }
        }
    }

    /**
     * Also schedules the delayed fullscreen-listener update for the page.
     */
    private void didSetVisibleNativeCallback(boolean visible) {
        if (visible) {
            this.setVisibility(View.VISIBLE);
        } else {
            this.setVisibility(View.GONE);
        }

        scheduleDelayedUpdate();
    }

    private void didSetWebLayerNativeCallback() {
        // Check whether it's already attached to a page
        if (this.page != null) {
            return;
        }

        // Attaches to whichever page is active when the callback arrives; if none is, the view
        // stays detached and a later call can try again.
        this.page = PuffinPage.activePage;

        if (this.page != null) {
            this.pageListener = this.page.wakeLockHost;
            scheduleDelayedUpdate();
            // Registration is what makes the @Subscribe onEvent handlers receive events;
            // willDeleteNativeCallback undoes it.
            this.eventBus = AppEventBus.getInstance(this.page.activity);
            this.eventBus.register(this);
        }
    }

    private void needUpdateNativeCallback() {
        invalidate();
    }

    private void onFileStreamCompleteNativeCallback(final boolean success) {
        // The Handler was created in the constructor, so the page call runs on the thread that
        // created this view.
        this.handler.post(new Runnable() {
            public void run() {
                if (success) {

                    PepperObjectView.this.page.onFileUploadConfirmedNativeCallback();
                } else {

                    PepperObjectView.this.page.showUploadFailedNativeCallback(-1, "");
                }
            }
        });
    }

    private void onFileStreamUpdateProgressNativeCallback(int progress) {
        this.page.onFileStreamAckSendDataNativeCallback(progress);
    }

    /**
     * Only enabling is recorded, and only when the package differs from the last one recorded, so
     * repeat enables from the same package are reported once. audioMicSource starts as "", so the
     * first non-empty package name is always reported.
     */
    private void onPepperSetAudioMicEnabledNativeCallback(boolean enabled, String packageName) {
        // Record this usage

        if (enabled) {
            if (!audioMicSource.equals(packageName)) {
                audioMicSource = packageName;
                packageName = TextHelpers.concat(packageName, " _");

                if (BrowserClient.sInstance != null) {
                    BrowserClient.sInstance.wsl("flash_mic", packageName);
                }
            }
        }
    }

    private void onPepperSetVideoCameraEnabledNativeCallback(boolean enabled, String packageName) {
        // Record this usage

        if (LemonUtilities.isAcademyBuild()) {
            // Academy builds record no camera usage.
            return;
        }

        if (enabled) {
            // Same once-per-package rule as the microphone callback.
            if (!cameraSource.equals(packageName)) {
                cameraSource = packageName;

                packageName = TextHelpers.concat(packageName, " _");

                if (BrowserClient.sInstance != null) {
                    BrowserClient.sInstance.wsl("flash_camera", packageName);
                }
            }
        }
    }

    /**
     * Needs PuffinPage.activePage to be set.
     */
    @CalledByNative
    private void onVisibleBigFlashNativeCallback() {
        AppEventBus.getInstance(PuffinPage.activePage.activity).post(new DownloadChangedEvent());
    }

    /**
     * Renders the external-video layout into a bitmap once and caches it; later calls keep the
     * cached bitmap, and getExtVideoUIBitmap returns null until this has run.
     */
    @CalledByNative
    private void prepareExtVideoUIBitmap() {
        if (extVideoUIBitmap == null) {
            View extVideoView = LayoutInflater.from(getContext()).inflate(
                    R.layout.external_video_icon_view, null);

            // Measured at exactly 224 by 160 pixels, so the bitmap below has that size.
            extVideoView.measure(
                    View.MeasureSpec.makeMeasureSpec(
                            224,
                            View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(
                            160,
                            View.MeasureSpec.EXACTLY));
            extVideoView.layout(
                    0, 0, extVideoView.getMeasuredWidth(), extVideoView.getMeasuredHeight());

            extVideoUIBitmap = Bitmap.createBitmap(extVideoView.getMeasuredWidth(), extVideoView
                    .getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            extVideoView.draw(new Canvas(extVideoUIBitmap));
        }
    }

    /**
     * TV builds treat every call as a disable.
     */
    @CalledByNative
    private void setAudioMicEnabled(boolean isSet) {
        if (LemonUtilities.isTvBuild()) {
            isSet = false;
        }

        // A disable, or an enable right after a denied permission, lands here and resets
        // audioMicAllowed to true without asking. A denial therefore makes the next enable skip
        // the permission prompt, and the enable after that asks again.
        if (!isSet || !this.audioMicAllowed) {
            this.audioMicAllowed = true;

            if (this.pageListener != null) {
                ((TabStackController) this.pageListener).openPage(this.page, "audioMic");
            }
        } else {
            PermissionManager.requestPermissions(this.page.activity,
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    new PermissionManager.PermissionCallback() {
                        @Override
                        public void onPermissionResult(int[] results) {
                            if (results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED) {
                                if (PepperObjectView.this.pageListener != null) {
                                    ((TabStackController) PepperObjectView.this.pageListener).activity
                                            .getAudioFocusHandler().postWithTag(true,
                                            PepperObjectView.this.page, "audioMic");
                                }

                                resumeNativeSession();
                            } else {
                                // Remembers the denial for the branch above.
                                audioMicAllowed = false;
                            }
                        }
                    });
        }
    }

    /**
     * Only the content size is kept; willEnterFullscreenNativeCallback uses it to choose an
     * orientation.
     */
    private void setContentFormatNativeCallback(int contentWidth, int contentHeight,
                                                       boolean useVideoTexture, boolean needAntialiasing) {
        this.contentWidth = contentWidth;
        this.contentHeight = contentHeight;
    }

    /**
     * Stores the rectangle in native units and repositions an existing text control. For left 10,
     * top 30, bottom 50 at density 2, the control becomes 50 by 50 pixels with margins 20 and 60.
     */
    private void setTextControlRectNativeCallback(int left, int top, int right, int bottom) {
        this.textControlPosition.set(left, top);
        this.textControlHeight = bottom - top;

        if (this.textControl != null) {
            FrameLayout.LayoutParams layoutParams
                    = new FrameLayout.LayoutParams(50,
                    (int) (this.textControlHeight * this.density) + 10);
            layoutParams.leftMargin = (int) (this.textControlPosition.x * this.density);
            layoutParams.topMargin = (int) (this.textControlPosition.y * this.density);
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;

            this.textControl.setLayoutParams(layoutParams);
        }
    }

    /**
     * Same allowed-flag pattern as setAudioMicEnabled: a disable or a call right after a denial
     * tears down, while an enable asks for CAMERA permission and builds a new CameraPreview when
     * granted.
     */
    @CalledByNative
    private void setVideoCameraEnabled(boolean isSet) {
        if (LemonUtilities.isAcademyBuild()) {
            return;
        }

        // A device without cameras ignores every enable and disable call.
        if (getNumberOfCameras() == 0) {
            return;
        }

        if (LemonUtilities.isTvBuild() || LemonUtilities.isAcademyBuild()) {
            isSet = false;
        }

        // Disabling tears down the preview. closeCamera triggers resetCamera, which re-enables the
        // camera when cameraRestartPending is set, and that is how setVideoCameraId switches
        // cameras. The surface is removed from the page container the constructor added it to.
        if (!isSet || !cameraAllowed) {
            cameraAllowed = true;

            CameraPreview preview = this.cameraPreview;
            if (preview != null) {
                preview.closeCamera();
                // The camera is already closed above, so the callback is removed before the view
                // is detached and detaching does not reach surfaceDestroyed.
                preview.surfaceHolder.removeCallback(preview);
                preview.surfaceHolder = null;
                ((ViewGroup) preview.surfaceView.getParent()).removeView(preview.surfaceView);
                preview.surfaceView = null;
            }
        } else {
            PermissionManager.requestPermissions(this.page.activity,
                new String[]{Manifest.permission.CAMERA},
                new PermissionManager.PermissionCallback() {
                    @Override
                    public void onPermissionResult(int[] results) {
                        if (results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED) {
                            // The preview registers itself once the camera is open
                            new CameraPreview(PepperObjectView.this, cameraIndex);
                        } else {
                            // Makes the next enable take the teardown branch, which restores the
                            // flag without prompting.
                            cameraAllowed = false;
                        }
                    }
                });
        }
    }

    @CalledByNative
    private Bitmap getExtVideoUIBitmap() {
        return extVideoUIBitmap;
    }

    private void showFileChooserNativeCallback(boolean isMultiple, String acceptValue) {
        String mimeTypes = "";
        String[] extValues = acceptValue.split(",");

        for (int i = 0; i < extValues.length; i++) {
            // An entry without a dot gives -1, so the whole entry is used as the suffix.
            int posDot = extValues[i].indexOf(".");
            String suffix = extValues[i].substring(posDot + 1).toLowerCase();

            String ext = MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix);
            if (ext != null) {
                int pos = ext.indexOf("/");
                String mimeType = ext.substring(0, pos);

                // A type already present, like image for both jpg and png, is added only once.
                if (mimeTypes.contains(mimeType) || mimeType == null) {
                    continue;
                }

                if (mimeTypes.length() != 0) {
                    mimeTypes = TextHelpers.concat(mimeTypes, ",");
                }

                mimeTypes = TextHelpers.concatThree(mimeTypes, mimeType, "/*");
            }
        }

        // Record file upload flags
        this.page.pepperView = this;
        PuffinPage.DialogFactory factory = this.page.dialogFactory;

        // Without a dialog factory no chooser is shown. The factory is assumed to be a
        // FileChooserFactory.
        if (factory != null) {
            this.page.showDialog(((FileChooserFactory) factory).createChooser(this.page,
                mimeTypes,
                isMultiple));
        }
    }

    private void showKeyboardNativeCallback(int type) {
    }

    /**
     * Unregisters from the event bus, detaches from the parent, then schedules a last listener
     * update.
     */
    private void willDeleteNativeCallback() {
        AppEventBus eventBus = this.eventBus;
        if (eventBus != null) {
            eventBus.unregister(this);
        }
        ViewGroup container = (ViewGroup) getParent();

        if (container != null) {
            container.removeView(this);
        }

        // Must come before page is cleared, because scheduleDelayedUpdate does nothing while page
        // is null.
        this.scheduleDelayedUpdate();
        this.page = null;
    }

    /**
     * Not applied on desktop builds. Uses the active page's activity, not this view's page.
     */
    private void willEnterFullscreenNativeCallback() {
        if (!LemonUtilities.isDesktopBuild()) {
            int orientation;

            // Equal width and height choose portrait.
            if (this.contentWidth > this.contentHeight) {
                orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
            } else {
                orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
            }

            PuffinPage.activePage.activity.setRequestedOrientation(orientation);
        }
    }

    private native long goi();

    private native boolean isiv();

    private native boolean clc(int first, int second);

    private native void au();

    private native void uvcf(byte[] frame, int width, int height,
                             int rotation, boolean mirrored);

    private native void sais();

    private native void orcr(boolean enabled);

    private native void sb(boolean enabled);

    private native void siv(boolean visible);

    private native void uf(boolean isSuccess, String fileName);

    private native void ufs(boolean success, String fileName,
                            InputStream contentStream, long dataSize);

    /**
     * Content size reported by native code; zero until setContentFormatNativeCallback runs.
     */
    public int contentWidth;
    public int contentHeight;
    /**
     * Taken from the page's wakeLockHost when the view attaches; null until then.
     */
    public PuffinPage.PageHost pageListener;

    /**
     * Cached by prepareExtVideoUIBitmap.
     */
    public Bitmap extVideoUIBitmap;

    public int textControlHeight;
    /**
     * Last package names reported for microphone and camera use, starting empty.
     */
    public String audioMicSource;
    public String cameraSource;

    /**
     * True until a permission request is denied; reset to true by the next enable or disable call.
     */
    public boolean audioMicAllowed;
    public boolean cameraAllowed;
    public EditText textControl;
    /**
     * Set only when didSetInActive turned the camera off, so reactivation restarts only what
     * inactivity stopped.
     */
    public boolean cameraPausedByInactive;

    // Bindings
    public AppEventBus eventBus;
    public PuffinPage page;
    /**
     * Bound to the looper of the thread that constructs the view; used for upload results and
     * delayed updates.
     */
    public Handler handler;
    /**
     * (-1, -1) until native code reports the text control rectangle.
     */
    public Point textControlPosition;
    /**
     * Set by setVideoCameraId before disabling the camera; resetCamera clears it and re-enables
     * the camera once.
     */
    public boolean cameraRestartPending = false;

    @CalledByNative
    private void cancelCompositionText() {
        if ((this.page != null)) {
            this.page.getClass();
        }
    }

    /**
     * Only the first construction in the process chooses the camera, because the loop runs only
     * while the shared cameraIndex is still -1.
     */
    public PepperObjectView(Context context) {
        super(context);

        cameraPreview = null;
        handler = new Handler();
        textControl = null;
        cameraRestartPending = false;
        audioMicSource = "";
        cameraSource = "";
        page = null;
        cameraAllowed = true;
        audioMicAllowed = true;
        cameraPausedByInactive = false;

        textControlPosition = new Point(-1, -1);

        Camera.CameraInfo info = new Camera.CameraInfo();
        int cameraCount = getNumberOfCameras();

        // Prefer the front-facing camera
        for (int index = 0; -1 == cameraIndex && index < cameraCount; index ++) {
            Camera.getCameraInfo(index, info);

            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraIndex = index;

                break;
            }
        }

        // With no front camera, or no camera at all, index 0 is used.
        if (-1 == cameraIndex) {
            cameraIndex = 0;
        }
    }

    /**
     * Built with the application context, not an activity.
     */
    public static PepperObjectView createNativeCallback() {
        return new PepperObjectView(LemonUtilities.appContext);
    }

    /**
     * Uses the same layout as setTextControlRectNativeCallback. Called before any rectangle is
     * known, position (-1, -1) and height 0 give a 50 by 10 pixel control at margins of -density.
     */
    public void setDummybTextControl(EditText editText) {
        FrameLayout.LayoutParams layoutParams
                = new FrameLayout.LayoutParams(50, (int) (this.textControlHeight * this.density) + 10);
        layoutParams.leftMargin = (int) (this.textControlPosition.x * this.density);
        layoutParams.topMargin = (int) (this.textControlPosition.y * this.density);
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        addView(editText, layoutParams);

        this.textControl = editText;
    }

    /**
     * The new id is stored even when the camera is off, so the next enable opens it.
     */
    public void setVideoCameraId(int id) {
        if (cameraIndex == id) {
            return;
        }

        cameraIndex = id;

        // A non-null cameraPreview means the camera is on and must be restarted with the new id.
        boolean enabled = (cameraPreview != null);

        if (enabled) {
            // Restart camera with id
            cameraRestartPending = true;

            setVideoCameraEnabled(false);
        }
    }

    public long getNativeClass() {
        return mNativeClass;
    }

    public int getNumberOfCameras() {
        return Camera.getNumberOfCameras();
    }

    @Override
    public long getObjectId() {
        return goi();
    }

    /**
     * Ignored while no camera is open; closing the camera resets mirroring.
     */
    @Subscribe
    public void onEvent(MirrorToggleEvent event) {
        if (cameraPreview != null && cameraPreview.camera != null) {
            cameraPreview.mirrored = !cameraPreview.mirrored;
        }
    }

    @Subscribe
    public void onEvent(CameraErrorEvent event) {
        // A camera error turns the camera off; the next enable request opens it again.
        if (cameraPreview != null) {
            setVideoCameraEnabled(false);
        }
    }

    /**
     * Steps through cameras in order and wraps: with two cameras, index 1 goes to 0.
     */
    @Subscribe
    public void onEvent(CameraSwitchEvent event) {
        setVideoCameraId((cameraIndex + 1) % getNumberOfCameras());
    }

    /**
     * Reached from closeCamera after the camera is released. The pending flag is cleared before
     * re-enabling, so each switch restarts the camera only once.
     */
    public final void resetCamera() {
        this.eventBus.post(new CameraStateEvent(false));
        this.cameraPreview = null;

        if (this.pageListener != null) {
            ((TabStackController) this.pageListener).openPage(this.page, "camera");
        }

        if (this.cameraRestartPending) {
            this.cameraRestartPending = false;
            this.setVideoCameraEnabled(true);
        }
    }

    /**
     * Does nothing while the view is not attached to a page. Otherwise the page's fullscreen
     * listeners get onAttached about 500 ms later.
     */
    public final void scheduleDelayedUpdate() {
        if (this.page == null) {
            return;
        }

        this.handler.postDelayed(new FrameUpdateTask(this.page), 500);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public final void cancelFileChooser() {
        au();
    }

    public final void resumeNativeSession() {
        sais();
    }

    /**
     * Passes one preview frame, its size, rotation and mirroring to the native uvcf.
     */
    public final void pushVideoFrame(byte[] frame, int width, int height, int rotation, boolean mirrored) {
        uvcf(frame, width, height, rotation, mirrored);
    }

    /**
     * Passes the result before the file name, matching the native uf order.
     */
    public final void uploadFile(String fileName, boolean success) {
        uf(success, fileName);
    }

    public final void uploadFileStream(boolean success, String fileName, InputStream contentStream,
                        long fileSize) {
        ufs(success, fileName, contentStream, fileSize);
    }
}
