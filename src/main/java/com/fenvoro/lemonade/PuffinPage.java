/*
 * Connects one native browser page to the Android views, dialogs and notifications of the tab
 * stack. The native side calls the ...NativeCallback methods, which update page fields and then
 * pass the event to the matching ObserverList of listeners. Touch, mouse, key and IME input go the
 * other way: it is converted here, mostly from pixels to dip, and handed to native methods. The
 * page registers with the shared BrowserClient when constructed and creates its native page once
 * gcs() returns 2 (in the constructor, setActive or onConnected). setActive switches the shared
 * content view, container and queued dialogs to this page. onBrowserPageWillCloseNativeCallback
 * undoes the registrations and zeroes the native handle.
 */
package com.fenvoro.lemonade;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.provider.Settings;
import android.view.Display;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvoro.puffinChatGPT.R;
import com.fenvoro.singletab.SingleTabActivity;
import com.fenvoro.singletab.TabStackController;
import com.fenvoro.tab.Tab;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicReference;

import org.chromium.base.ObserverList;
import org.chromium.base.TraceEvent;
import org.chromium.base.annotations.CalledByNative;
import org.chromium.components.autofill.AutofillDelegate;
import org.chromium.components.autofill.AutofillPopup;
import org.chromium.components.autofill.AutofillSuggestion;
import org.chromium.ui.DropdownPopupWindow;
import org.chromium.ui.base.ViewAndroidDelegate;
import org.chromium.ui.display.DisplayAndroidManager;

import rx.Single;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import unnamed.AppEventBus;
import unnamed.BeforeUnloadDialogBuilder;
import unnamed.BrowserHost;
import unnamed.ColorPickerDialog;
import unnamed.ColorPickerListener;
import unnamed.ContextMenuParams;
import unnamed.ContextMenuShareEvent;
import unnamed.FileChooserFactory;
import unnamed.FullscreenButtonClickListener;
import unnamed.ImageSaveTask;
import unnamed.ImeInputConnection;
import unnamed.InputFieldInfo;
import unnamed.InsertionMenuDismissListener;
import unnamed.InsertionPasteClickListener;
import unnamed.InsertionSelectAllClickListener;
import unnamed.JsAlertDialogBuilder;
import unnamed.JsConfirmDialogBuilder;
import unnamed.JsPromptDialogBuilder;
import unnamed.KeyboardVisibilityWatcher;
import unnamed.NotificationIdGenerator;
import unnamed.PageInputBridge;
import unnamed.PageSize;
import unnamed.DateTimePicker;
import unnamed.PlayButtonClickListener;
import unnamed.PlayerDismissListener;
import unnamed.PlayerLayoutListener;
import unnamed.PlayerTouchListener;
import unnamed.PopupMenuAdapter;
import unnamed.ProxyAuthenticator;
import unnamed.PuffinAlertDialogBuilder;
import unnamed.PuffinPageClickListener;
import unnamed.ResizeEvent;
import unnamed.RippleAnimationListener;
import unnamed.RippleHideRunnable;
import unnamed.SavePasswordDialogBuilder;
import unnamed.SelectionCopyClickListener;
import unnamed.SelectionCutClickListener;
import unnamed.SelectionSearchClickListener;
import unnamed.SelectionSelectAllClickListener;
import unnamed.TabThumbnailConsumer;
import unnamed.TabThumbnailMapper;
import unnamed.TabThumbnailTask;
import unnamed.TextHelpers;
import unnamed.TouchRippleView;
import unnamed.UserInteractionEvent;
import androidx.core.app.NotificationCompat;

/**
 * One object takes several roles: client connection events (onConnected, onConnectionError),
 * content-view size changes through Observer.update, committed text and key events from the input
 * bridge, and clicks in the context-menu list through onItemClick. Most callbacks below store new
 * state in a field before notifying listeners, so a listener reading the page sees the new value.
 */
public class PuffinPage implements BrowserClient.ConnectionListener,
        PageCrashView.PageCrashListener, NativePlayerView.PageHost, Observer, Labeled, InputBridgeView.InputCallback,
        AdapterView.OnItemClickListener {

    /**
     * Static and shared by all pages; setActive(true) assigns it. Nothing in this class clears it,
     * so it can still refer to a page that has since been deactivated.
     */
    public static PuffinPage activePage;

    public AlertDialog popupMenuDialog;

    /**
     * Per-item checked flags for the multi-select popup menu. The array passed in by the native
     * callback is stored directly; the list's click listener flips entries in place, and the Done
     * button turns the true entries into indices.
     */
    public boolean[] checkedItems;

    /**
     * Non-null only while a color chooser dialog exists. Every close path dismisses it and sets it
     * back to null, so a later set-color callback finds nothing and does nothing.
     */
    public ColorPickerDialog colorChooser;

    /**
     * Created on the first print request and reused for later jobs. It is set to null only when
     * the page closes, after any pending write has been reported as cancelled.
     */
    public PrintAdapter printAdapter;

    /**
     * Set once native reports a completed buffer swap; nothing in this class resets it.
     */
    public boolean frameSwapped;

    /**
     * Inflated on the first insertion-menu request and reused afterwards. It is only dismissed,
     * never discarded, unlike selectionMenu, which hideSelectionMenu sets to null.
     */
    public PopupWindow insertionMenu;

    /**
     * Rebuilt on the next showSelectionMenu after hideSelectionMenu nulls it. The view and button
     * fields below always belong to the most recently inflated layout.
     */
    public PopupWindow selectionMenu;

    public View selectionMenuView;

    public View copyButton;

    public View cutButton;

    public View pasteButton;

    public View selectAllButton;

    public View searchButton;

    /**
     * Latest selection reported by native, in content-view pixel coordinates. Null means there is
     * no selection, and showSelectionMenu then returns early; hideSelectionMenu(true) clears it.
     */
    public SelectionState selectionState;

    /**
     * When non-null it is cast to Tab for thumbnails and last-URL tracking, so whatever is
     * assigned here must be a Tab.
     */
    public Labeled.Callback tab;

    /**
     * At most one helper at a time. The show callback creates it on demand. The hide, close and
     * recreate callbacks and the helper's own dismissed callback drop it.
     */
    public AutofillHelper autofillHelper;

    public LinearLayout contentLayout;

    /**
     * Passed to etf once applyPendingOrientation finds that the page size matches
     * requestedOrientation.
     */
    public long orientationToken;

    /**
     * The PageSize object last sent to native through r. applyPageSize compares by reference, so a
     * new PageSize holding the same numbers is still sent.
     */
    public PageSize lastAppliedSize;

    /**
     * Wall-clock time of the last recreate whose cause maps to something other than reason 1. It
     * starts at 0, so the first such recreate never shows the overlay.
     */
    public long lastRecreateTime;

    /**
     * When set, it is cast to TabStackController. Upload and video state post and release entries
     * on it, tagged "upload" and "video".
     */
    public PageHost wakeLockHost;

    public PepperObjectView pepperView;

    /**
     * Handle of the native page object. Zero means the page is destroyed (see isPageDestroyed);
     * the will-close callback sets it to zero.
     */
    private long mNativeClass;

    /**
     * Parameters of the last context menu shown. onItemClick reads link, selection text, image URL
     * and point from it after the dialog has already been dismissed.
     */
    public ContextMenuParams contextMenuData;

    /**
     * Overlay added to the container after repeated recreates close together. Deactivation,
     * navigation and history actions remove it.
     */
    public PageCrashView recreateOverlay;

    public LinearLayout imgRefineView;

    /**
     * While non-null, handleTouchEvent consumes move events without forwarding them to native.
     */
    public AlertDialog contextMenuDialog;

    /**
     * Each listener list receives one group of native events. Callbacks iterate the matching list
     * and pass the event to every registered observer.
     */
    public ObserverList<ActivationListener> activationListeners = new ObserverList<>();

    public ObserverList<LoadingListener> loadingListeners = new ObserverList<>();

    public ObserverList<PageListener> pageListeners = new ObserverList<>();

    public ObserverList<FullscreenListener> fullscreenListeners = new ObserverList<>();

    public ObserverList<FindListener> findListeners = new ObserverList<>();

    public ObserverList<ScrollListener> scrollListeners = new ObserverList<>();

    public ObserverList<DownloadListener> downloadListeners = new ObserverList<>();

    /**
     * When true after creation, the page draws into the container's back content view instead of
     * the front one.
     */
    public boolean usingBackContent;

    public boolean active;

    /**
     * Set by onBrowserPageSetTheaterOrientation from a native index; Any when the index is out of
     * range.
     */
    public Orientation theaterOrientation;

    /**
     * Ids of the media notifications this page currently has posted. They are all cancelled
     * together when the page closes.
     */
    public ArrayList<Integer> notificationIds;

    /**
     * Dialogs requested while the page was inactive. The next setActive(true) shows them in the
     * order they were added and then empties the list.
     */
    public ArrayList<Dialog> pendingDialogs;

    public boolean loaded;

    public Handler handler;

    public String url;

    public String title;

    /**
     * -1 until assigned. setActive fills it from native gpid when still -1, and createPage always
     * refreshes it from gpid.
     */
    public int pageId;

    /**
     * -1 when no screenshot is in flight. It is reset under the object lock after each finished
     * screenshot, after its old value has been copied for the thumbnail consumer.
     */
    public int screenshotId;

    /**
     * navigationCommitted and pendingNavigation work as a pair. A full navigation sets
     * pendingNavigation and clears navigationCommitted; the first later user input or the
     * five-second NavigationTimeout flips both back.
     */
    public boolean navigationCommitted;

    public boolean isNewPage;

    public NavigationHistoryInfo navigationHistory;

    /**
     * Starts true. The selection menu is shown only while it is true, and onScrollStateChanged
     * acts only when it changes.
     */
    public boolean scrollEnded;

    public NativePlayerView playerView;

    /**
     * Position where the selection menu was last shown. The off-screen start value means the first
     * show can never match it and be skipped.
     */
    public Point selectionMenuPosition;

    public boolean fullscreen;

    /**
     * While orientationPending is true, each size update calls applyPendingOrientation until the
     * page size matches requestedOrientation.
     */
    public boolean orientationPending;

    public Orientation requestedOrientation;

    /**
     * Input type from the previous text-input update. Only changes into, out of, or within type 15
     * alter the container's input overlay.
     */
    public int lastInputState;

    public UploadProgressView uploadDialog;

    /**
     * Chooses how an upload is cancelled when no plugin view holds the file chooser: au() when
     * true, cufc() when false.
     */
    public boolean nativeCancelable;

    /**
     * Incremented for each full navigation. A NavigationTimeout created with an older value finds
     * a mismatch and does nothing.
     */
    public int navigationCounter;

    public boolean pendingNavigation;

    /**
     * Down time of the last synthetic ACTION_DOWN. It is reused as the down time of every later
     * synthetic event until the next press.
     */
    public long touchDownTime;

    /**
     * Bit mask of mouse buttons treated as held. It is compared with each event's buttons to find
     * which ones changed.
     */
    public int buttonState;

    public Activity activity;

    public BrowserHost browserHost;

    public boolean incognito;

    /**
     * 0 for user tabs and 2 otherwise; passed to native with every page creation request.
     */
    public int tabMode;

    public AppEventBus eventBus;

    public BrowserClient client;

    /**
     * Container shared by the tab stack. The upload view, crash overlay and touch ripples are
     * added to it as children and removed from it later.
     */
    public InputOverlayView pageContainer;

    /**
     * Content view shared by all pages. Only the page it reports as active gets input routing and
     * changes the container's visibility.
     */
    public PuffinContentView contentView;

    public DialogFactory dialogFactory;

    /**
     * Holds the focused node id and input connection. This class calls isValidNode on its nodeId
     * to decide whether a text field currently has focus.
     */
    public PageInputBridge imeHelper;

    /**
     * Current page size in pixels. The content view's size observer and the embedded-plugin size
     * callback both replace it.
     */
    public PageSize pageSize;

    static {
        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
    }

    /**
     * Every field is first reset, then the values from pageParams are copied. The page registers
     * as a connection listener before any native request, so onConnected can still create the page
     * if the client is not ready yet. When gcs() already returns 2, the native page is created
     * right away; otherwise creation waits for setActive or onConnected. Last, the page observes
     * the content view's size and sends the current size to native.
     */
    public PuffinPage(PageParams pageParams, String url, boolean newPage, NavigationHistoryInfo navigationHistoryInfo) {
        usingBackContent = false;
        active = false;
        Orientation anyOrientation = theaterOrientation = Orientation.Any;
        notificationIds = new ArrayList<>();
        pendingDialogs = new ArrayList<>();
        loaded = false;
        handler = new Handler();
        this.url = null;
        title = null;
        pageId = -1;
        screenshotId = -1;
        navigationCommitted = true;
        isNewPage = false;
        navigationHistory = null;
        scrollEnded = true;
        playerView = null;
        selectionMenuPosition = new Point(-1000, -1000);
        fullscreen = false;
        orientationPending = false;
        requestedOrientation = anyOrientation;
        lastInputState = 0;
        uploadDialog = null;
        nativeCancelable = true;
        navigationCounter = 0;
        pendingNavigation = false;
        touchDownTime = 0L;
        buttonState = 0;
        isNewPage = newPage;
        usingBackContent = false;
        activity = pageParams.activity;
        browserHost = pageParams.browserHost;
        incognito = pageParams.incognito;
        pageId = pageParams.pageId;
        // A null url is stored as the empty string, so later string calls on url from this path
        // see a value.
        this.url = url == null ? "" : url;
        navigationHistory = navigationHistoryInfo;
        tabMode = pageParams.userTab ? 0 : 2;

        eventBus = AppEventBus.getInstance(activity);

        // browserHost is cast to TabStackController here and in many methods below, so any host
        // passed in must be of that class.
        TabStackController tabStackController = (TabStackController) browserHost;
        BrowserClient browserClient = BrowserClient.sInstance;
        InputOverlayView container = tabStackController.pageContainer;
        client = browserClient;
        pageContainer = container;
        contentView = container.getContentView();
        dialogFactory = tabStackController.dialogFactory;
        client.connectionListeners.addObserver(this);

        // This runs after contentView is assigned, because createPage reads its dip size for the
        // creation request.
        if (client.gcs() == 2) {
            createPage();
        }

        if (usingBackContent) {
            contentView = pageContainer.getContentViewBack();
        }

        // The IME bridge and size observer are set up after creation. The size first read here is
        // sent through applyPageSize, which reaches native only for a new PageSize object.
        imeHelper = new PageInputBridge(this, client.context);
        contentView.sizeObservable.addObserver(this);

        pageSize = contentView.getSize();
        applyPageSize();
    }

    /**
     * Passes the native flag to each scroll listener unchanged.
     */
    @CalledByNative
    private void OnBrowserPageSetScrollUpAndNotHandledNativeCallback(boolean unhandled) {
        for (ScrollListener scrollListener : scrollListeners) {
            scrollListener.onScrollUpUnhandled(unhandled);
        }
    }

    /**
     * After a completed swap, any placeholder background left on the shared content view is
     * removed. The removal is posted to the handler, which was created on the constructing thread,
     * instead of running on the calling thread.
     */
    @CalledByNative
    private void didSwapBufferCompletedNativeCallback() {
        frameSwapped = true;
        if (contentView.getBackground() != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    contentView.setBackgroundResource(0);
                }
            });
        }
    }

    /**
     * Reads the default preferences on each call; when no value is stored, overview mode counts as
     * on.
     */
    private boolean isOverviewEnabledNativeCallback() {
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("overview_mode", true);
    }

    /**
     * A true flag posts an ongoing notification under an id made from greId and "AudioCapturer"
     * and records the id. A false flag cancels that notification and forgets the id. In incognito
     * pages the text leaves out the site host.
     */
    private void onBrowserPageAudioCapturerStateChangedNativeCallback(int greId, boolean muted) {
        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        int notificationGenId = NotificationIdGenerator.generateId(greId, "AudioCapturer");

        if (muted) {
            String tickerText = "A site is accessing microphone";
            if (!incognito) {
                String host = Uri.parse(url).getHost();
                tickerText = host + " is accessing microphone";
            }

            Notification notification = buildMediaNotification(notificationManager, notificationGenId, R.drawable.stat_capture_audio, tickerText);
            notificationManager.notify(notificationGenId, notification);
            notificationIds.add(new Integer(notificationGenId));
        } else {
            notificationManager.cancel(notificationGenId);
            // Passing an Integer object selects ArrayList.remove(Object), which removes the id by
            // value; a plain int would be read as a list index.
            notificationIds.remove(new Integer(notificationGenId));
        }
    }

    /**
     * onScrollStateChanged(true) runs first, so a pending selection menu is back on screen before
     * scroll listeners run.
     */
    @CalledByNative
    private void onBrowserPageDidScrollEndNativeCallback() {
        onScrollStateChanged(true);

        for (ScrollListener scrollListener : scrollListeners) {
            scrollListener.onScrollEnd();
        }
    }

    /**
     * Scroll start hides the selection menu only when a selection exists. The selection itself is
     * kept so that scroll end can show the menu again.
     */
    @CalledByNative
    private void onBrowserPageDidScrollStartNativeCallback() {
        if (selectionState != null) {
            onScrollStateChanged(false);
        }

        for (ScrollListener scrollListener : scrollListeners) {
            scrollListener.onScrollStart();
        }
    }

    /**
     * Reports the activity's keyboard watcher flag, which setVirtualKeyboardShown keeps up to
     * date.
     */
    private boolean onBrowserPageIsVirtualKeyboardShownNativeCallback() {
        return ((TabStackController) browserHost).activity.keyboardWatcher.keyboardVisible;
    }

    /**
     * Passes every download-prompt field to each listener unchanged, with this page as the first
     * argument.
     */
    private void onBrowserPageNeedShowDownloadPromptNativeCallback(String tabId, String responseTime, String blocked, String filename, String filesize, String uisourceUrl, long requestId, String sourceUrl, int rank) {
        for (DownloadListener downloadListener : downloadListeners) {
            downloadListener.onDownloadPrompt(this, tabId, responseTime, blocked, filename, filesize, uisourceUrl, requestId, sourceUrl, rank);
        }
    }

    /**
     * The size arrives in dip and is multiplied by density to get pixels; for example, 360 x 640
     * at density 3 becomes 1080 x 1920. The new size is sent to native through applyPageSize and
     * to the content view.
     */
    private void onBrowserPageSetPageSizeInEmbeddedViewPluginNativeCallback(int width, int height) {
        float scale = LemonUtilities.getDensity();
        int scaledWidth;
        int scaledHeight;
        pageSize = new PageSize(scaledWidth = (int) (width * scale), scaledHeight = (int) (height * scale));

        applyPageSize();

        contentView.updateContentSize(scaledWidth, scaledHeight);
    }

    /**
     * The index is used as an Orientation ordinal. With three values, 1 gives Landscape, and -1 or
     * 7 fall back to index 0, Any.
     */
    @CalledByNative
    private void onBrowserPageSetTheaterOrientation(int orientationIndex) {
        Orientation[] orientations = Orientation.values();
        theaterOrientation = orientations[
                orientationIndex < 0 || orientationIndex >= orientations.length ? 0 : orientationIndex];
    }

    /**
     * The menu appears only on builds that are neither desktop nor TV and whose device lacks the
     * named system feature; the selection and context menus use the same test. The popup is built
     * once, and its dismiss listener is set again on every show.
     */
    @CalledByNative
    private void onBrowserPageShowInsertionMenuNativeCallback(int x, int y) {
        if (!LemonUtilities.isDesktopBuild() && !LemonUtilities.isTvBuild()
                && !LemonUtilities.appContext.getPackageManager().hasSystemFeature("org.chromium.arc.device_management")) {
            if (insertionMenu == null) {
                View menuView = LayoutInflater.from(activity).inflate(R.layout.insertion_popup_menu, null);
                View pasteButton = menuView.findViewById(R.id.paste);
                View selectAllButton = menuView.findViewById(R.id.select_all);

                pasteButton.setOnClickListener(new InsertionPasteClickListener(this));
                selectAllButton.setOnClickListener(new InsertionSelectAllClickListener(this));

                insertionMenu = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                insertionMenu.setOutsideTouchable(true);
            }

            insertionMenu.showAtLocation(contentView, Gravity.TOP | Gravity.LEFT, x, y);
            insertionMenu.setOnDismissListener(new InsertionMenuDismissListener(this));
        }
    }

    /**
     * Reuses one SelectionState and overwrites its flags and corner points. The menu is shown now
     * only when no scroll is in progress; otherwise onScrollStateChanged shows it when the scroll
     * ends.
     */
    @CalledByNative
    private void onBrowserPageShowSelectionMenuNativeCallback(boolean editable, boolean isPassword, int startX, int startY, int endX, int endY) {
        if (selectionState == null) {
            selectionState = new SelectionState();
        }
        SelectionState state = selectionState;
        state.editable = editable;
        state.isPassword = isPassword;
        state.start.set(startX, startY);
        selectionState.end.set(endX, endY);

        if (scrollEnded) {
            showSelectionMenu();
        }
    }

    /**
     * Camera counterpart of the microphone callback. It uses the "VideoCapturer" key for the
     * notification id and the video icon.
     */
    private void onBrowserPageVideoCapturerStateChangedNativeCallback(int greId, boolean muted) {
        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        int notificationGenId = NotificationIdGenerator.generateId(greId, "VideoCapturer");

        if (muted) {
            String tickerText = "A site is accessing camera";
            if (!incognito) {
                String host = Uri.parse(url).getHost();
                tickerText = host + " is accessing camera";
            }

            Notification notification = buildMediaNotification(notificationManager, notificationGenId, R.drawable.stat_capture_video, tickerText);
            notificationManager.notify(notificationGenId, notification);
            notificationIds.add(new Integer(notificationGenId));
        } else {
            notificationManager.cancel(notificationGenId);
            notificationIds.remove(new Integer(notificationGenId));
        }
    }

    /**
     * screenshotId is copied before the reset at the end, so the consumer receives the id this
     * bitmap belonged to. Building the thumbnail and mapping it run on the RxJava io scheduler,
     * and the consumer runs on the main thread. The id is reset even when no tab is attached.
     */
    @CalledByNative
    private void onFinishTakeScreenshotNativeCallback(Bitmap screenshot) {
        Labeled.Callback callback = tab;
        if (callback != null) {
            int localScreenshotId = screenshotId;
            Tab screenshotTab = (Tab) callback;
            TabThumbnailTask thumbnailTask = new TabThumbnailTask(screenshotTab, screenshot);
            TabThumbnailMapper thumbnailMapper = new TabThumbnailMapper(screenshotTab);
            TabThumbnailConsumer thumbnailConsumer = new TabThumbnailConsumer(screenshotTab, localScreenshotId);
            Single.fromCallable(thumbnailTask).subscribeOn(Schedulers.io()).map(thumbnailMapper)
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(thumbnailConsumer);
        }

        synchronized (this) {
            screenshotId = -1;
        }
    }

    /**
     * The first input after a full navigation marks it committed. One MotionEvent is built with
     * the last press's down time. On non-TV builds it goes to native as a mouse event with
     * coordinates in dip, and buttonState is updated only after the call. On TV builds the same
     * event goes through the touch path with one pointer and pixel coordinates. Both paths recycle
     * the event.
     */
    public final boolean sendMouseEvent(int action, int buttons, int rawX, int rawY, int x, int y, int metaState) {
        if (pendingNavigation) {
            navigationCommitted = true;
            pendingNavigation = false;
        }
        long uptimeMillis = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            touchDownTime = uptimeMillis;
        }
        MotionEvent event = MotionEvent.obtain(touchDownTime, uptimeMillis, action, x, y, metaState);
        if (!LemonUtilities.isTvBuild()) {
            float density = LemonUtilities.getDensity();
            // Coordinates are converted from pixels to dip before being sent to native.
            boolean consumed = nativeOnMouseEvent(event.getEventTime(), event.getActionMasked(),
                    event.getX() / density, event.getY() / density, event.getPointerId(0), event.getPressure(0),
                    event.getOrientation(0), event.getAxisValue(MotionEvent.AXIS_TILT, 0), rawX / density, rawY / density, buttons, buttonState,
                    event.getMetaState(), MotionEvent.TOOL_TYPE_MOUSE);
            event.recycle();
            // Example: with buttonState 0, a DOWN with buttons 1 sets it to 1, and an UP with
            // buttons 1 gives 1 XOR 1 = 0. A DOWN whose buttons overlap the held set leaves it
            // unchanged.
            if (action == MotionEvent.ACTION_DOWN) {
                if ((buttonState & buttons) == 0) {
                    buttonState = buttonState | buttons;
                }
            } else if (action == MotionEvent.ACTION_UP) {
                if ((buttonState & buttons) != 0) {
                    buttonState = buttonState ^ buttons;
                }
            }
            return consumed;
        }
        boolean mouseMode = !LemonUtilities.isTvBuild();
        long eventTime = event.getEventTime();
        int actionMasked = event.getActionMasked();
        int pointerCount = event.getPointerCount();
        int historySize = event.getHistorySize();
        int actionIndex = event.getActionIndex();
        float eventX = event.getX();
        float eventY = event.getY();
        int pointerId = event.getPointerId(0);
        float touchMajor = event.getTouchMajor();
        float touchMinor = event.getTouchMinor();
        float orientation = event.getOrientation();
        float axisValue = event.getAxisValue(MotionEvent.AXIS_TILT);
        int eventButtonState = event.getButtonState();
        int eventMetaState = event.getMetaState();
        boolean consumed = nativeOnTouchEvent(event, eventTime, actionMasked, pointerCount, historySize,
                actionIndex, eventX, eventY, 0.0F, 0.0F, pointerId, -1, touchMajor, 0.0F, touchMinor, 0.0F, orientation, 0.0F,
                axisValue, 0.0F, rawX, rawY, MotionEvent.TOOL_TYPE_MOUSE, 0, eventButtonState, eventMetaState, false, mouseMode);
        event.recycle();
        return consumed;
    }

    /**
     * A new touch closes the context menu, and while that dialog exists, moves are consumed here.
     * Mouse-sourced events become sendMouseEvent calls. The changed buttons are found by XOR with
     * the previous state, for example previous 0 and event 2 give 2. Other sources go to native as
     * touch events carrying at most two pointers.
     */
    public final boolean handleTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            dismissContextMenu();
        }

        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && contextMenuDialog != null) {
            return true;
        }

        if (pendingNavigation) {
            navigationCommitted = true;
            pendingNavigation = false;
        }
        eventBus.post(new UserInteractionEvent());
        if (event.getSource() == InputDevice.SOURCE_MOUSE) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                sendMouseEvent(MotionEvent.ACTION_DOWN,
                        event.getButtonState() ^ buttonState, (int) event.getRawX(), (int) event.getRawY(), (int) event.getX(), (int) event.getY(),
                        event.getMetaState());
                // The held state is replaced with the event's full button state, overwriting
                // whatever sendMouseEvent stored during the call.
                buttonState = event.getButtonState();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                sendMouseEvent(MotionEvent.ACTION_UP,
                        event.getButtonState() ^ buttonState, (int) event.getRawX(), (int) event.getRawY(), (int) event.getX(), (int) event.getY(),
                        event.getMetaState());
                buttonState = event.getButtonState();
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                sendMouseEvent(MotionEvent.ACTION_MOVE,
                        event.getButtonState(), (int) event.getRawX(), (int) event.getRawY(), (int) event.getX(), (int) event.getY(),
                        event.getMetaState());
            } else {
                // Hover and other mouse actions return false and are not consumed.
                return false;
            }
            return true;
        }
        // The trace begin is paired with an end in the finally block, so the trace section closes
        // even if native throws.
        TraceEvent.begin("onTouchEvent", null);

        try {
            int actionMasked = event.getActionMasked();
            int actionPointerCount = event.getPointerCount();

            // Only the first two pointers are sent. With one pointer, the second-pointer slots
            // carry 0.0 and pointer id -1.
            boolean consumed = nativeOnTouchEvent(event, event.getEventTime(), actionMasked, actionPointerCount, event.getHistorySize(),
                    event.getActionIndex(), event.getX(), event.getY(),
                    actionPointerCount > 1 ? event.getX(1) : 0.0F, actionPointerCount > 1 ? event.getY(1) : 0.0F,
                    event.getPointerId(0), actionPointerCount > 1 ? event.getPointerId(1) : -1,
                    event.getTouchMajor(), actionPointerCount > 1 ? event.getTouchMajor(1) : 0.0F,
                    event.getTouchMinor(), actionPointerCount > 1 ? event.getTouchMinor(1) : 0.0F,
                    event.getOrientation(), actionPointerCount > 1 ? event.getOrientation(1) : 0.0F,
                    event.getAxisValue(MotionEvent.AXIS_TILT), actionPointerCount > 1 ? event.getAxisValue(MotionEvent.AXIS_TILT, 1) : 0.0F,
                    event.getRawX(), event.getRawY(), event.getToolType(0),
                    actionPointerCount > 1 ? event.getToolType(1) : 0, event.getButtonState(),
                    event.getMetaState(), false, false);

            // getAction is compared here rather than getActionMasked, so pointer-down and
            // pointer-up actions of extra fingers match neither branch.
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (selectionState != null) {
                    onScrollStateChanged(false);
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP ||
                    event.getAction() == MotionEvent.ACTION_CANCEL) {
                onScrollStateChanged(true);
            }
            return consumed;
        } finally {
            TraceEvent.end("onTouchEvent");
        }
    }

    /**
     * Gives the url to each activation listener's onTextSelected; context-menu items use this to
     * open links, image URLs and searches.
     */
    @Deprecated
    public final void requestOpenUrl(String url) {
        for (ActivationListener activationListener : activationListeners) {
            activationListener.onTextSelected(url);
        }
    }

    /**
     * Acts only for the page the content view reports as active. When a field is focused, the
     * keyboard is hidden through the bridge; otherwise the container's input overlay is shown.
     */
    public final void toggleKeyboard() {
        boolean isActivePage = contentView.getActivePage() == this;
        if (isActivePage) {
            if (pendingNavigation) {
                navigationCommitted = true;
                pendingNavigation = false;
            }
            if (PageInputBridge.isValidNode(imeHelper.nodeId)) {
                PageInputBridge bridge = imeHelper;
                if (PageInputBridge.isValidNode(bridge.nodeId)) {
                    bridge.setKeyboardVisible(false);
                }
            } else {
                pageContainer.showInput(this, true);
            }
        }
    }

    /**
     * Every resource gets the same status; for example, three resources with status 1 are answered
     * {1, 1, 1}.
     */
    public final void respondPermissions(int requestId, int status, int[] resourceIds) {
        int[] statuses = new int[resourceIds.length];
        for (int i = 0; i < resourceIds.length; i++) {
            statuses[i] = status;
        }
        nativeRespondPermissionsRequest(requestId, statuses);
    }

    /**
     * The system password-visibility setting is read on each call, and a missing setting counts as
     * on (default 1).
     */
    public final void sendKeyboardEvent(int type, int keyCode, int modifiers, String text) {
        nativeSendKeyboardEvent(type, keyCode, modifiers, text,
                Settings.System.getInt(activity.getContentResolver(), Settings.System.TEXT_SHOW_PASSWORD, 1) != 0);
    }

    /**
     * Leaving the active state while fullscreen calls exf first. Activation makes this the static
     * activePage and gives it the content view, focus and IME adapter. Deactivation closes the
     * insertion, selection and context menus. A page activated before it was created is created
     * here when gcs() returns 2. The container's visibility changes only if this page owns the
     * content view, and queued dialogs are shown on activation.
     */
    public final void setActive(boolean active) {
        if (this.active && !active && fullscreen) {
            fullscreen = false;

            exf();
        }
        this.active = active;

        if (active) {
            activePage = this;

            contentView.setActivePage(this);
            // Focus is not taken while an EditText elsewhere in the activity holds it.
            if (!(((Activity) contentView.getContext()).getCurrentFocus() instanceof EditText)) {
                contentView.requestFocus();
            }

            contentView.setImeAdapter(imeHelper);
        } else {
            if (insertionMenu != null) {
                insertionMenu.dismiss();
            }
            hideSelectionMenu(true);

            dismissContextMenu();
        }
        ii();

        if (pageId == -1) {
            pageId = gpid();
        }

        // When the page is created during activation, s(true) is sent after creation and the
        // content view is given this page again.
        if (active && !loaded && client.gcs() == 2) {
            createPage();
            s(true);
            contentView.setActivePage(this);
        } else {
            s(active);
        }
        if (contentView.getActivePage() == this) {
            pageContainer.setVisibility(active ? View.VISIBLE : View.GONE);
        }
        if (!this.active) {
            removeRecreateOverlay();
        }
        if (this.active) {
            for (Dialog dialog : pendingDialogs) {
                dialog.show();
            }
            pendingDialogs.clear();
        }
    }

    /**
     * Acts only on changes. A change from true to false hides the menu but keeps the selection, a
     * change from false to true shows it again, and a repeated value does not touch the menu.
     */
    public final void onScrollStateChanged(boolean isScrollEnded) {
        if (scrollEnded != isScrollEnded) {
            if (isScrollEnded) {
                showSelectionMenu();
            } else {
                hideSelectionMenu(false);
            }
        }
        scrollEnded = isScrollEnded;
    }

    /**
     * Posts a ResizeEvent only when the value actually changes, so repeated calls with the same
     * value post nothing.
     */
    public final void setVirtualKeyboardShown(boolean shown) {
        KeyboardVisibilityWatcher holder = ((TabStackController) browserHost).activity.keyboardWatcher;
        if (holder.keyboardVisible == shown) {
            return;
        }
        holder.keyboardVisible = shown;
        holder.eventBus.post(new ResizeEvent(shown));
    }

    /**
     * Uses the same build and feature test as the insertion menu and needs a stored selection. The
     * layout is inflated on first use after hideSelectionMenu cleared it. Button visibility
     * follows the editable and password flags. A position is chosen only when the selection
     * rectangle meets the view. The popup is then re-shown at that point unless it is already
     * showing there.
     */
    public final void showSelectionMenu() {
        if (!LemonUtilities.isDesktopBuild() && !LemonUtilities.isTvBuild()
                && !LemonUtilities.appContext.getPackageManager().hasSystemFeature("org.chromium.arc.device_management")) {
            if (selectionState == null) {
                return;
            }
            Point point = null;
            if (selectionMenu == null) {
                selectionMenuView = LayoutInflater.from(activity).inflate(R.layout.selection_popup_menu, null);
                selectAllButton = selectionMenuView.findViewById(R.id.select_all);
                copyButton = selectionMenuView.findViewById(R.id.copy);
                cutButton = selectionMenuView.findViewById(R.id.cut);
                pasteButton = selectionMenuView.findViewById(R.id.paste);
                searchButton = selectionMenuView.findViewById(R.id.search);

                selectAllButton.setOnClickListener(new SelectionSelectAllClickListener(this));
                copyButton.setOnClickListener(new SelectionCopyClickListener(this));
                cutButton.setOnClickListener(new SelectionCutClickListener(this));
                pasteButton.setOnClickListener(new PuffinPageClickListener(this));
                searchButton.setOnClickListener(new SelectionSearchClickListener(this));

                selectionMenu = new PopupWindow(selectionMenuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                selectionMenu.setOutsideTouchable(true);
            }

            // Non-editable selections lose cut and paste; password selections also lose cut and
            // copy.
            if (!selectionState.editable) {
                cutButton.setVisibility(View.GONE);
                pasteButton.setVisibility(View.GONE);
            }

            if (selectionState.isPassword) {
                cutButton.setVisibility(View.GONE);
                copyButton.setVisibility(View.GONE);
            }

            LemonUtilities.getDelegate();
            LemonUtilities.getDelegate();

            SelectionState state = selectionState;
            Point start = state.start;
            int startX = start.x;
            int startY = start.y;
            Point end = state.end;
            int endX = end.x;
            int endY = end.y;

            // When the selection rectangle misses the view, point stays null and the method
            // returns below without showing anything.
            if (Rect.intersects(new Rect(startX, startY, endX, endY), new Rect(0, 0, contentView.getWidth(), contentView.getHeight()))) {
                selectionMenuView.measure(0, 0);
                int padding = (int) LemonUtilities.dpToPx(8);
                int[] location = new int[2];
                contentView.getLocationInWindow(location);

                int top = location[1];
                int minY = top - LemonUtilities.getTopOffset(contentView);

                // Example with top 100, minY 100, padding 16 and a 80 x 60 menu, selection from
                // (200,40) to (400,70): x = (200+400-80)/2 = 260. Above gives 40+100-60-16 = 64,
                // which is below minY. Below gives 70+100+16 = 186, and 186+60 = 246 fits within
                // 1000+100, so the menu goes to (260,186).
                int x = (startX + endX - selectionMenuView.getMeasuredWidth()) / 2;

                // Prefer above the selection, then below it, then centered in the view.
                int aboveY = startY + top - selectionMenuView.getMeasuredHeight() - padding;
                if (aboveY >= minY) {
                    point = new Point(x, aboveY);
                } else {
                    int belowY = endY + top + padding;
                    if (selectionMenuView.getMeasuredHeight() + belowY <= contentView.getHeight() + top) {
                        point = new Point(x, belowY);
                    } else {
                        // Last resort: the menu is centered vertically in the view. If that center
                        // band overlaps the selection, the menu moves up by the selection's
                        // height, or down by it when moving up would cross minY.
                        int centerY = (contentView.getHeight() - selectionMenuView.getMeasuredHeight()) / 2 + top;
                        int centerBottom = selectionMenuView.getMeasuredHeight() + centerY;
                        boolean overlapsCenter = startY >= centerY ? startY <= centerBottom : endY >= centerY;
                        if (!overlapsCenter) {
                            point = new Point(x, centerY);
                        } else {
                            int selectionHeight = endY - startY;
                            int shiftedY = centerY - selectionHeight;
                            if (shiftedY >= minY) {
                                point = new Point(x, shiftedY);
                            } else {
                                point = new Point(x, centerY + selectionHeight);
                            }
                        }
                    }
                }
            }

            if (point == null) {
                return;
            }

            // Re-showing at the same spot is skipped so the popup is not dismissed and redrawn for
            // nothing.
            if (selectionMenu.isShowing() && point.equals(selectionMenuPosition)) {
                return;
            }
            selectionMenu.dismiss();

            selectionMenuPosition = point;
            selectionMenu.showAtLocation(contentView, Gravity.TOP | Gravity.LEFT, point.x, point.y);
        }
    }

    /**
     * A false argument does nothing here; the upload view is removed through clearUploadDialog or
     * its cancel listener. The cancel listener picks the path in order: plugin file chooser, cufc
     * when nativeCancelable is false, or au.
     */
    public final void showUploadProgress(boolean show) {
        if (show) {
            (uploadDialog = new UploadProgressView(activity)).setOnCancelListener(new UploadProgressView.CancelListener() {
                public final void onCancel() {
                    PepperObjectView pepper = pepperView;
                    if (pepper != null) {
                        pepper.cancelFileChooser();
                        pepperView = null;
                    } else if (!nativeCancelable) {
                        cufc();
                    } else {
                        au();
                    }
                    pageContainer.removeView(uploadDialog);
                    uploadDialog = null;
                    // Releases the "upload" entry through openPage, the counterpart of the
                    // postWithTag made when the view was shown.
                    PageHost host = wakeLockHost;
                    if (host != null) {
                        ((TabStackController) host).openPage(PuffinPage.this, "upload");
                    }
                }
            });
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            pageContainer.addView(uploadDialog, params);
            PageHost host = wakeLockHost;
            if (host != null) {
                ((TabStackController) host).activity.getAudioFocusHandler().postWithTag(true, this, "upload");
            }
        }
    }

    /**
     * A null dialog is ignored, which lets callers skip a dialog by passing null. Dialogs for an
     * inactive page wait in pendingDialogs until setActive(true).
     */
    public final void showDialog(AlertDialog dialog) {
        if (dialog == null) {
            return;
        }

        if (active) {
            dialog.show();
        } else {
            pendingDialogs.add(dialog);
        }
    }

    /**
     * Modifier bits: Ctrl adds 4, Shift adds 2, so Ctrl+Shift sends 6. Each key goes out as type 1
     * and then type 3, with empty text and password display off.
     */
    @Override
    public final void onKeyEvent(KeyEvent event) {
        int modifiers;
        if (event.isCtrlPressed()) {
            modifiers = 4;
        } else {
            modifiers = 0;
        }
        int allModifiers = event.isShiftPressed() ? modifiers | 2 : modifiers;
        nativeSendKeyboardEvent(1, event.getKeyCode(), allModifiers, "", false);
        nativeSendKeyboardEvent(3, event.getKeyCode(), allModifiers, "", false);
    }

    /**
     * Creates the native page if it was never loaded and sets its active state. Any upload view is
     * then removed, and a print write in progress is cancelled on both the native side and the
     * framework side.
     */
    @Override
    public final void onConnected() {
        if (!loaded) {
            createPage();
            s(active);
            if (active) {
                contentView.setActivePage(this);
            }
        }
        if (uploadDialog != null) {
            clearUploadDialog();
        }
        PrintAdapter adapter = printAdapter;
        if (adapter != null) {
            cancelPrintPage(this);
            PrintDocumentAdapter.WriteResultCallback writeCallback = adapter.writeCallback;
            if (writeCallback != null) {
                writeCallback.onWriteCancelled();
                adapter.writeCallback = null;
            }
        }
    }

    /**
     * Clears the plugin reference, removes the upload view and releases the host's "upload" entry.
     */
    public final void clearUploadDialog() {
        pepperView = null;
        pageContainer.removeView(uploadDialog);
        uploadDialog = null;
        PageHost host = wakeLockHost;
        if (host != null) {
            ((TabStackController) host).openPage(this, "upload");
        }
    }

    /**
     * Closes the selection menu, clearing the selection, and closes the context menu.
     */
    @Override
    public final void onConnectionError(int errorCode) {
        hideSelectionMenu(true);
        dismissContextMenu();
    }

    /**
     * loaded is set before the request, so setActive and onConnected, which check it, do not
     * create the page twice. Saved history, when present, is restored with its current index,
     * title and url. Otherwise a new page navigates to url, or to the home page setting when url
     * is null. With neither, no request is sent but loaded still becomes true. pageId is refreshed
     * from native afterwards.
     */
    public final void createPage() {
        loaded = true;
        NavigationHistoryInfo info = navigationHistory;
        if (info != null) {
            BrowserClient browserClient = client;
            int currentPageId = pageId;
            int currentTabMode = tabMode;
            // The client is given this page as pendingPage just before each creation request; the
            // size is sent in dip.
            browserClient.pendingPage = this;
            PageSize sizeDip = contentView.getSizeDip();
            browserClient.rstsrp(info.mCurrentIndex, info.mTitle, info.mUrl, sizeDip.width, sizeDip.height,
                    currentPageId, currentTabMode, incognito);
        } else if (isNewPage) {
            BrowserClient browserClient = client;
            String navigationUrl = url;
            int currentPageId = pageId;
            int currentTabMode = tabMode;
            browserClient.pendingPage = this;
            PageSize sizeDip = contentView.getSizeDip();
            browserClient.a(navigationUrl == null ? browserClient.settings.homePage : navigationUrl,
                    sizeDip.width, sizeDip.height, currentPageId, 1, currentTabMode, false, incognito);
        }
        pageId = gpid();
    }

    /**
     * On Android O and later, the low-importance channel is created on first use only. The
     * notification is ongoing, shows tickerText as normal and big text, and opens an app-internal
     * SHOW_TAB intent carrying this page's gri() routing id.
     */
    public final Notification buildMediaNotification(NotificationManager notificationManager, int notificationGenId, int iconId, String tickerText) {
        if (LemonUtilities.isSdkAtLeast(Build.VERSION_CODES.O) && notificationManager.getNotificationChannel("PuffinMedia") == null) {
            notificationManager.createNotificationChannel(
                    new NotificationChannel("PuffinMedia", "Media", NotificationManager.IMPORTANCE_LOW));
        }

        Intent showTabIntent = new Intent(activity.getPackageName() + ".SHOW_TAB");
        showTabIntent.putExtra("routingId", gri());
        // Kept to this app, so no other app can receive it.
        showTabIntent.setPackage(activity.getPackageName());

        NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(activity, "PuffinMedia");
        notifyBuilder.setOngoing(true);
        notifyBuilder.setSmallIcon(iconId);
        notifyBuilder.setContentText(tickerText);
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(tickerText);
        notifyBuilder.setStyle(style);

        // The PendingIntent is immutable (API 23 on, where the flag exists), so no app holding it
        // can fill in or redirect its intent.
        int contentIntentFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                : PendingIntent.FLAG_UPDATE_CURRENT;

        // Using the notification id as request code gives each notification its own PendingIntent;
        // FLAG_UPDATE_CURRENT replaces the extras of an existing one with the same code.
        notifyBuilder.setContentIntent(PendingIntent.getActivity(activity, notificationGenId, showTabIntent, contentIntentFlags));

        return notifyBuilder.build();
    }

    /**
     * Example: with Landscape requested, a 1920 x 1080 page matches and etf runs. A 1080 x 1920
     * page stays pending until a later size update. Comparisons are strict, so a square size never
     * matches Landscape or Portrait.
     */
    public final void applyPendingOrientation() {
        if (!orientationPending) {
            return;
        }
        Orientation orientation = requestedOrientation;
        boolean matches;
        if (orientation == Orientation.Any) {
            matches = true;
        } else if (orientation == Orientation.Landscape) {
            matches = pageSize.width > pageSize.height;
        } else {
            matches = pageSize.width < pageSize.height;
        }
        if (!matches) {
            return;
        }
        orientationPending = false;
        etf(orientationToken);
    }

    public final String getDisplayUrl() {
        String displayUrl = title;
        if (displayUrl == null || displayUrl.isEmpty()) {
            displayUrl = url;
            if (displayUrl != null) {
                if (displayUrl.startsWith("http://")) {
                    displayUrl = displayUrl.substring(7);
                } else if (displayUrl.startsWith("https://")) {
                    displayUrl = displayUrl.substring(8);
                }
            }
        }
        return displayUrl;
    }

    /**
     * In incognito pages showDialog receives null, so no dialog appears. dialogFactory is cast to
     * FileChooserFactory, as in every dialog callback below.
     */
    public void onBrowserPageAskSavePasswordNativeCallback(long id, String username, String password) {
        DialogFactory factory = dialogFactory;
        if (factory != null) {
            PasswordSaveRequest request = new PasswordSaveRequest(id, this);
            FileChooserFactory chooserFactory = (FileChooserFactory) factory;
            showDialog(incognito ? null : new SavePasswordDialogBuilder(chooserFactory.activity, request).create());
        }
    }

    public void onBrowserPageDidActivateNativeCallback() {
        for (ActivationListener activationListener : activationListeners) {
            activationListener.onActivated();
        }
    }

    /**
     * When loading ends, the attached tab records the current url as lastUrl, but only if the
     * tab's content is non-null.
     */
    public void onBrowserPageDidChangeLoadingStateNativeCallback(boolean isLoading) {
        for (LoadingListener loadingListener : loadingListeners) {
            loadingListener.onLoadingStateChanged(this, isLoading);
        }
        if (!isLoading) {
            Labeled.Callback callback = tab;
            if (callback != null) {
                String currentUrl = url;
                Tab currentTab = (Tab) callback;
                if (currentTab.content != null) {
                    currentTab.lastUrl = currentUrl;
                }
            }
        }
    }

    public void onBrowserPageDidCloseColorChooserNativeCallback() {
        Dialog dialog = colorChooser;
        if (dialog != null) {
            dialog.dismiss();
            colorChooser = null;
        }
    }

    public void onBrowserPageDidClosePopupMenuNativeCallback() {
        Dialog dialog = popupMenuDialog;
        if (dialog != null) {
            dialog.dismiss();
            popupMenuDialog = null;
        }
    }

    /**
     * Adds the page to the content view. For the build variants tested here, a new page gets the
     * system font scale through stzf; pages that are not new are registered with the tab host.
     */
    public void onBrowserPageDidCreateNativeCallback() {
        contentView.addPage(this);

        if ((LemonUtilities.isFacebookBuild() || LemonUtilities.appContext.getPackageName().contains("puffinFor"))
                && isNewPage) {
            stzf(activity.getResources().getConfiguration().fontScale);
        }

        if (!isNewPage) {
            ((TabStackController) browserHost).addPage(this);
        }
    }

    /**
     * On TV builds the layout is refreshed first. The flag is set after the listeners run, so
     * during their calls fullscreen still holds the old value.
     */
    @CalledByNative
    public void onBrowserPageDidEnterFullscreen(int orientation, boolean externalVideo) {
        if (LemonUtilities.isTvBuild()) {
            contentView.updateFullscreenLayout();
        }

        for (FullscreenListener fullscreenListener : fullscreenListeners) {
            fullscreenListener.onFullscreenEnter(orientation);
        }
        fullscreen = true;
    }

    @CalledByNative
    public void onBrowserPageDidExitFullscreen() {
        if (LemonUtilities.isTvBuild()) {
            contentView.updateFullscreenLayout();
        }

        for (FullscreenListener fullscreenListener : fullscreenListeners) {
            fullscreenListener.onFullscreenExit();
        }
        fullscreen = false;
    }

    public void onBrowserPageDidRecreateNativeCallback() {
        if ((LemonUtilities.isFacebookBuild() || LemonUtilities.appContext.getPackageName().contains("puffinFor"))
                && isNewPage) {
            stzf(activity.getResources().getConfiguration().fontScale);
        }
    }

    /**
     * Stores the color in the open chooser and repaints its preview swatch; nothing happens when
     * no chooser is open.
     */
    public void onBrowserPageDidSetColorChooseNativeCallback(int color) {
        ColorPickerDialog chooser = colorChooser;
        if (chooser != null) {
            chooser.currentColor = color;
            View previewView = chooser.selectedColorView;
            if (previewView != null) {
                previewView.setBackgroundColor(color);
            }
        }
    }

    public void onBrowserPageDidSetIconLinksNativeCallback(IconLink[] links) {
        for (PageListener pageListener : pageListeners) {
            pageListener.onIconLinksSet(links);
        }
    }

    /**
     * The title is stored before listeners run, so getDisplayUrl already reflects it inside their
     * callbacks.
     */
    public void onBrowserPageDidSetTitleNativeCallback(String title) {
        this.title = title;

        for (PageListener pageListener : pageListeners) {
            pageListener.onTitleChanged(this, title);
        }
    }

    public void onBrowserPageDidSetUrlNativeCallback(String url) {
        this.url = url;

        for (PageListener pageListener : pageListeners) {
            pageListener.onUrlChanged(this, url);
        }
    }

    /**
     * Picking a color sends scc with the color, then ccc, then dismisses the dialog and clears the
     * field.
     */
    public void onBrowserPageDidShowColorChooserNativeCallback(int color) {
        colorChooser = new ColorPickerDialog(activity, new ColorPickerListener() {
            @Override
            public final void onColorSelected(int selectedColor) {
                scc(selectedColor);
                ccc();
                Dialog dialog = colorChooser;
                if (dialog != null) {
                    dialog.dismiss();
                    colorChooser = null;
                }
            }
        }, color);
        colorChooser.show();
    }

    /**
     * The menu parameters are decoded from the byte array, and any earlier menu is closed. Outside
     * desktop, TV and the named feature, bits 0x30 of sourceFlags are cleared before the adapter
     * is built. contextMenuData is stored even when the adapter is empty, but the dialog is only
     * shown, after closing the insertion and selection menus, when there is at least one item.
     */
    public void onBrowserPageDidShowContextMenuNativeCallback(byte[] data) {
        ContextMenuParams menuInfo = new ContextMenuParams(data);
        dismissContextMenu();
        boolean isDesktop;
        if (!LemonUtilities.isDesktopBuild() && !LemonUtilities.isTvBuild()
                && !LemonUtilities.appContext.getPackageManager().hasSystemFeature("org.chromium.arc.device_management")) {
            isDesktop = false;
        } else {
            isDesktop = true;
        }
        if (!isDesktop) {
            menuInfo.sourceFlags &= ~0x30;
        }

        contextMenuData = menuInfo;
        ArrayAdapter adapter = new ContextMenuAdapter.MenuBuilder(activity).build(menuInfo, isDesktop, t(), u());

        if (adapter.getCount() > 0) {
            PopupWindow menu = insertionMenu;
            if (menu != null) {
                menu.dismiss();
            }
            hideSelectionMenu(true);

            ListView listView = new ListView(activity);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);

            contextMenuDialog = new AlertDialog.Builder(activity).setView(listView).setCancelable(true).setInverseBackgroundForced(true).show();
        }
    }

    /**
     * A new picker is built for each request; its callbacks send the chosen value through sdtc or
     * the cancellation through cdtc.
     */
    public void onBrowserPageDidShowDateTimeChooserNativeCallback(int type, double minimum, double maximum, double step, double value) {
        DateTimePicker dateTimeChooser = new DateTimePicker(activity, new DateChooserCallback() {
            public final void onValueChosen(double result) {
                sdtc(result);
            }

            public final void onDialogCanceled() {
                cdtc();
            }
        });
        Dialog dialog = dateTimeChooser.dialog;
        if (dialog != null && dialog.isShowing()) {
            dateTimeChooser.dialog.dismiss();
        }
        dateTimeChooser.configure(type, value, minimum, maximum, step);
    }

    /**
     * Builds a dialog around a list for an HTML select. In multi-select mode the checked flags
     * live in checkedItems and a Done button sends all checked indices. In single mode a tap sends
     * one index at once. Cancelling sends cpm. Each path clears popupMenuDialog so a later close
     * callback finds nothing.
     */
    public void onBrowserPageDidShowPopupMenuNativeCallback(String[] items, boolean[] enabledItems, int[] itemTypes, boolean[] selected, int selectedIndex,
            boolean allowMultiple) {
        ListView listView = (ListView) LayoutInflater.from(activity).inflate(R.layout.select_dialog, null);

        PopupMenuAdapter optionsAdapter = new PopupMenuAdapter(activity, items, enabledItems, itemTypes, allowMultiple);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setView(listView).setCancelable(true).setInverseBackgroundForced(true);

        checkedItems = selected;
        popupMenuDialog = builder.create();
        listView.setAdapter(optionsAdapter);
        listView.setFocusableInTouchMode(true);

        if (allowMultiple) {
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            popupMenuDialog.setView(listView);
            // Loops over selected.length, so the flags array must be at least as long as the list,
            // one entry per item.
            for (int i = 0; i < selected.length; i++) {
                listView.setItemChecked(i, checkedItems[i]);
            }

            popupMenuDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Done",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            // Example: checked flags {true, false, true} count 2 and produce {0,
                            // 2}, which w sends to native.
                            int count = 0;
                            for (boolean checked : checkedItems) {
                                if (checked) {
                                    count++;
                                }
                            }
                            int[] selectedIndices = new int[count];
                            int index = 0;
                            for (int i = 0; i < checkedItems.length; i++) {
                                if (checkedItems[i]) {
                                    selectedIndices[index] = i;
                                    index++;
                                }
                            }
                            w(selectedIndices);
                            Dialog menuDialog = popupMenuDialog;
                            if (menuDialog != null) {
                                menuDialog.dismiss();
                                popupMenuDialog = null;
                            }
                        }
                    });

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Each tap flips the stored flag for that row; the list's own check marks are
                    // handled by CHOICE_MODE_MULTIPLE.
                    boolean[] items = checkedItems;
                    if (items[position]) {
                        items[position] = false;
                    } else {
                        items[position] = true;
                    }
                }
            });
        } else {
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            // -1 means no initial selection; otherwise that row is scrolled to and checked.
            if (selectedIndex != -1) {
                listView.setSelection(selectedIndex);
                listView.setItemChecked(selectedIndex, true);
            }
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    w(new int[]{position});
                    Dialog menuDialog = popupMenuDialog;
                    if (menuDialog != null) {
                        menuDialog.dismiss();
                        popupMenuDialog = null;
                    }
                }
            });
        }

        popupMenuDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                cpm();
                popupMenuDialog = null;
            }
        });

        popupMenuDialog.show();
    }

    /**
     * Ignored unless this page is the content view's active page. The field state is packed into
     * an InputFieldInfo and applied to the IME bridge, and then to the container's input overlay
     * based on type 15 transitions.
     */
    public void onBrowserPageDidUpdateTextInputStateNativeCallback(long nodeId, int inputType, int flags, int maxLength, String value,
            int startOffset, int endOffset, int lineStart, int lineEnd, boolean isReadOnly) {
        if (contentView.getActivePage() == this) {
            if (PageInputBridge.isValidNode(nodeId)) {
                pageContainer.hideInput();
            }

            InputFieldInfo inputFieldInfo = new InputFieldInfo();
            inputFieldInfo.nodeId = nodeId;
            inputFieldInfo.inputType = inputType;
            inputFieldInfo.flags = flags;
            inputFieldInfo.maxLength = maxLength;
            inputFieldInfo.value = value;
            inputFieldInfo.startOffset = startOffset;
            inputFieldInfo.endOffset = endOffset;
            inputFieldInfo.lineStart = lineStart;
            inputFieldInfo.lineEnd = lineEnd;
            inputFieldInfo.readOnly = isReadOnly;

            PageInputBridge bridge = imeHelper;
            // The bridge update is skipped when no node is focused and the new type is 0 or 15.
            // The transition step after the block still runs.
            updateInput: {
                if (!PageInputBridge.isValidNode(bridge.nodeId)) {
                    int newInputType = inputFieldInfo.inputType;
                    if (newInputType == 0 || newInputType == 15) {
                        break updateInput;
                    }
                }
                if (bridge.pageRef.get() != null) {
                    bridge.maxLength = inputFieldInfo.maxLength;
                    long previousNodeId = bridge.nodeId;
                    int previousInputType;
                    // Same node, same type and an existing connection: the keyboard is only hidden
                    // when the field is read-only or reports a line start other than -1.
                    if (previousNodeId == inputFieldInfo.nodeId && (previousInputType = bridge.textInputType) == inputFieldInfo.inputType
                            && bridge.inputConnection != null) {
                        if (previousInputType != 0 && (inputFieldInfo.readOnly || inputFieldInfo.lineStart != -1)) {
                            bridge.setKeyboardVisible(false);
                        }
                    } else {
                        // A new node or type replaces the bridge state and cancels any pending
                        // hide. Type 0 after a focused node schedules a hide 150 ms later; another
                        // type with a valid node shows the keyboard.
                        boolean wasTextInputActive = PageInputBridge.isValidNode(previousNodeId);
                        bridge.nodeId = inputFieldInfo.nodeId;
                        bridge.textInputType = inputFieldInfo.inputType;
                        bridge.textInputFlags = inputFieldInfo.flags;
                        bridge.handler.removeCallbacks(bridge.hideRunnable);

                        if (bridge.textInputType == 0) {
                            if (wasTextInputActive) {
                                bridge.handler.postDelayed(bridge.hideRunnable, 150L);
                            }
                        } else if (PageInputBridge.isValidNode(inputFieldInfo.nodeId)) {
                            bridge.setKeyboardVisible(true);
                        }
                    }
                }
                ImeInputConnection connection = bridge.inputConnection;
                if (connection != null) {
                    connection.updateState(inputFieldInfo.value, inputFieldInfo.startOffset, inputFieldInfo.endOffset,
                            inputFieldInfo.lineStart, inputFieldInfo.lineEnd);
                }
            }
            // Type 15 transitions: entering 15 shows the overlay with true, leaving 15 hides it,
            // and staying at 15 shows it with false. Updates with no 15 on either side leave the
            // overlay alone.
            int previousState = lastInputState;
            if (previousState == 15 || inputType == 15) {
                if (previousState != 15) {
                    pageContainer.showInput(this, true);
                } else if (inputType != 15) {
                    pageContainer.hideInput();
                } else {
                    pageContainer.showInput(this, false);
                }
            }
            lastInputState = inputType;
        }
    }

    /**
     * Fills the first two slots of the caller's array with the root view's pixel width and height;
     * the array needs at least two entries.
     */
    public void onBrowserPageGetFullscreenSizeNativeCallback(int[] sizes) {
        View contentRoot = activity.findViewById(android.R.id.content).getRootView();
        sizes[0] = contentRoot.getWidth();
        sizes[1] = contentRoot.getHeight();
    }

    /**
     * Ignored on desktop builds. Otherwise the popup is dismissed and the helper dropped, so the
     * next show builds a new one.
     */
    public void onBrowserPageHideAutofillPopupNativeCallback() {
        if (!LemonUtilities.isDesktopBuild()) {
            AutofillHelper helper = autofillHelper;
            if (helper != null) {
                DropdownPopupWindow popup = helper.popup;
                if (popup != null) {
                    popup.dismiss();
                }
                autofillHelper = null;
            }
        }
    }

    /**
     * JavaScript alert, confirm and prompt dialogs are built from the factory's activity and shown
     * through showDialog, so inactive pages queue them.
     */
    public void onBrowserPageNeedShowAlertDialogNativeCallback(String alertType, String message, boolean hasMoreDetails) {
        DialogFactory factory = dialogFactory;
        if (factory != null) {
            String pageUrl = url;
            FileChooserFactory chooserFactory = (FileChooserFactory) factory;
            showDialog(new JsAlertDialogBuilder(chooserFactory.activity, this, pageUrl, alertType, message, hasMoreDetails).create());
        }
    }

    public void onBrowserPageNeedShowBeforeUnloadDialogNativeCallback(String message, boolean hasStay, boolean hasLeave) {
        DialogFactory factory = dialogFactory;
        if (factory != null) {
            FileChooserFactory chooserFactory = (FileChooserFactory) factory;
            showDialog(new BeforeUnloadDialogBuilder(chooserFactory.activity, this, message, hasStay, hasLeave).create());
        }
    }

    public void onBrowserPageNeedShowConfirmDialogNativeCallback(String eventName, String message, boolean isFormResubmission) {
        DialogFactory factory = dialogFactory;
        if (factory != null) {
            String pageUrl = url;
            FileChooserFactory chooserFactory = (FileChooserFactory) factory;
            showDialog(new JsConfirmDialogBuilder(chooserFactory.activity, this, pageUrl, eventName, message, isFormResubmission).create());
        }
    }

    /**
     * When no dialog could be made, the request is cancelled at once, through the plugin view if
     * one holds the chooser or through cufc otherwise.
     */
    public void onBrowserPageNeedShowFileChooserDialogNativeCallback(boolean directory, String filter) {
        DialogFactory factory = dialogFactory;
        AlertDialog dialog;
        if (factory != null) {
            dialog = ((FileChooserFactory) factory).createFileChooserDialog(this, filter, directory);
            showDialog(dialog);
        } else {
            dialog = null;
        }

        if (dialog == null) {
            PepperObjectView pepper = pepperView;
            if (pepper != null) {
                pepper.cancelFileChooser();
            } else {
                cufc();
            }
        }
    }

    /**
     * Status codes sent back: 0 after allow, 1 after block, 2 when the request cannot be asked, is
     * unsupported or is cancelled. Incognito builds answer 2 at once. A known resource needing
     * Android permissions must have all of them declared in the manifest. A site asked before gets
     * its saved answer without a dialog; otherwise an allow/block dialog is shown.
     */
    public void onBrowserPageNeedShowPermissionsRequestNativeCallback(int requestId, String origin, int[] resourceIds) {
        if (LemonUtilities.isIncognitoBuild()) {
            respondPermissions(requestId, 2, resourceIds);
            return;
        }

        String[] permissions = null;
        String permissionKey = null;
        int messageResId = 0;

        // When several resources are listed, the last recognized one sets the message, key and
        // Android permissions; for example, {8, 9} asks about the camera only.
        for (int i = 0; i < resourceIds.length; i++) {
            switch (resourceIds[i]) {
                case 3:
                    if (LemonUtilities.isFacebookBuild()) {
                        break;
                    }
                    messageResId = R.string.site_request_notification;
                    permissionKey = "notifications";
                    break;
                case 4:
                    permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION};
                    messageResId = R.string.site_request_geolocation;
                    permissionKey = "geolocation";
                    break;
                case 8:
                    permissions = new String[]{Manifest.permission.RECORD_AUDIO};
                    messageResId = R.string.site_request_microphone;
                    permissionKey = "audio_capture";
                    break;
                case 9:
                    permissions = new String[]{Manifest.permission.CAMERA};
                    messageResId = R.string.site_request_camera;
                    permissionKey = "video_capture";
                    break;
                default:
                    break;
            }
        }

        if (messageResId != 0) {
            if (permissions != null) {
                boolean requestPermissionConfigured = false;
                try {
                    // If any needed Android permission is missing from the manifest, or the lookup
                    // throws, the request gets status 2.
                    List<String> declaredPermissions = Arrays.asList(activity.getPackageManager()
                            .getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);

                    requestPermissionConfigured = true;
                    for (String permission : permissions) {
                        if (!declaredPermissions.contains(permission)) {
                            requestPermissionConfigured = false;
                            break;
                        }
                    }
                } catch (Exception ignored) {
                    requestPermissionConfigured = false;
                }

                if (!requestPermissionConfigured) {
                    respondPermissions(requestId, 2, resourceIds);
                    return;
                }
            }

            // The saved answer is keyed as "host:key"; incognito pages use the client's session
            // map and others use the HasRequestedSitePermission preferences.
            final String host = Uri.parse(origin).getHost();
            final String permKey = permissionKey;
            final String[] perms = permissions;
            BrowserClient browserClient = client;
            String requestedKey = String.format("%s:%s", host, permKey);
            boolean hasRequested = incognito
                    ? browserClient.sessionPermissions.containsKey(requestedKey)
                    : browserClient.context.getSharedPreferences("HasRequestedSitePermission", Context.MODE_PRIVATE).contains(requestedKey);
            // After a site has been asked once, no dialog is shown again. The saved choice is
            // answered as 0 or 1, except that an allowed site that needs an Android permission
            // is then decided by the system grant.
            if (hasRequested) {
                BrowserClient savedClient = client;
                String savedKey = String.format("%s:%s", host, permKey);
                boolean allowed = incognito
                        ? savedClient.sessionPermissions.getBoolean(savedKey, false)
                        : savedClient.context.getSharedPreferences("HasRequestedSitePermission", Context.MODE_PRIVATE).getBoolean(savedKey, false);
                if (perms == null || !allowed) {
                    respondPermissions(requestId, allowed ? 0 : 1, resourceIds);
                } else {
                    PermissionManager.requestPermissions(activity, perms, new PermissionResultCallback(this, requestId, resourceIds));
                }
                return;
            }

            PuffinAlertDialogBuilder dialogBuilder = new PuffinAlertDialogBuilder(activity);
            dialogBuilder.setMessage(String.format(activity.getString(messageResId), host));

            // Allow saves the choice and then either answers 0 directly or, when Android
            // permissions are needed, lets the system grant decide through
            // PermissionResultCallback.
            dialogBuilder.setPositiveButton(R.string.allow, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    client.setSitePermissionRequested(host, permKey, incognito, true);
                    if (perms == null) {
                        respondPermissions(requestId, 0, resourceIds);
                    } else {
                        PermissionManager.requestPermissions(activity, perms,
                                new PermissionResultCallback(PuffinPage.this, requestId, resourceIds));
                    }
                }
            });

            dialogBuilder.setNegativeButton(R.string.block, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    client.setSitePermissionRequested(host, permKey, incognito, false);
                    respondPermissions(requestId, 1, resourceIds);
                }
            });

            // Cancelling answers 2 and saves nothing, so the site is asked again next time.
            dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public final void onCancel(DialogInterface dialog) {
                    respondPermissions(requestId, 2, resourceIds);
                }
            });

            showDialog(dialogBuilder.create());
            return;
        }
        respondPermissions(requestId, 2, resourceIds);
    }

    public void onBrowserPageNeedShowPromptDialogNativeCallback(String messageText, String defaultPrompt, String promptValue, boolean isAlert) {
        DialogFactory factory = dialogFactory;
        if (factory != null) {
            String pageUrl = url;
            FileChooserFactory chooserFactory = (FileChooserFactory) factory;
            showDialog(new JsPromptDialogBuilder(chooserFactory.activity, this, pageUrl, messageText, defaultPrompt, isAlert, promptValue).create());
        }
    }

    /**
     * The repost dialog reuses the prompt builder, with the form url as message text and the
     * string resource as default prompt.
     */
    public void onBrowserPageNeedShowRepostFormDialogNativeCallback(String formUrl) {
        if (dialogFactory != null) {
            String message = activity.getString(R.string.repost_form_dialog);
            DialogFactory factory = dialogFactory;
            String pageUrl = url;
            FileChooserFactory chooserFactory = (FileChooserFactory) factory;
            showDialog(new JsPromptDialogBuilder(chooserFactory.activity, this, pageUrl, formUrl, message, false, null).create());
        }
    }

    /**
     * Not shown on desktop builds. The message is the formatted host line, a newline and the
     * detail. Proceed sends ice(true) and leave sends ice(false).
     */
    public void onBrowserPageNotifyCertificateErrorNativeCallback(String host, String errorType, String errorDetail) {
        if (LemonUtilities.isDesktopBuild()) {
            return;
        }
        String message = TextHelpers.concatThree(String.format(activity.getString(R.string.certificate_error_msg), host),
                "\n", errorDetail);
        showDialog(new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.certificate_error))
                .setMessage(message)
                .setPositiveButton(R.string.proceed, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        ice(true);
                    }
                })
                .setNegativeButton(R.string.leave, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        ice(false);
                    }
                })
                .create());
    }

    /**
     * Prints only for an active page with a native object. A job already started is not restarted
     * until onFinish clears started. The job name falls back to the package name when the display
     * url is empty.
     */
    public void onBrowserPagePrintPageNativeCallback() {
        if (!isPageDestroyed() && active) {
            if (printAdapter == null) {
                printAdapter = new PrintAdapter();
            }
            if (!printAdapter.started) {
                String jobName = getDisplayUrl();
                if (jobName == null || jobName.isEmpty()) {
                    jobName = activity.getPackageName();
                }
                PrintManager printManager = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
                PrintAdapter adapter = printAdapter;
                adapter.started = true;
                adapter.jobName = jobName;
                printManager.print(jobName, adapter, null);
            }
        }
    }

    @CalledByNative
    public void onBrowserPageSetZoomFactorNativeCallback(double factor) {
        LemonUtilities.isDesktopBuild();
        LemonUtilities.isTvBuild();
    }

    /**
     * Skipped on desktop and TV builds. The anchor is moved to the dip-scaled rectangle, and each
     * value is paired with its id at the same index, so ids must be at least as long as values.
     */
    public void onBrowserPageShowAutofillPopupNativeCallback(float x, float y, float width, float height, int selectionStart,
            String[] values, int[] ids) {
        if (LemonUtilities.isDesktopBuild()) {
            return;
        }

        if (LemonUtilities.isTvBuild()) {
            return;
        }

        if (autofillHelper == null) {
            autofillHelper = new AutofillHelper();
        }

        AutofillHelper helper = autofillHelper;
        if (helper.viewDelegate != null) {
            Display display = ((WindowManager) helper.page.activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            float dipScale = DisplayAndroidManager.getInstance().getDisplayAndroid(display).getDipScale();
            float scaledX = x * dipScale;
            int roundedX = Math.round(scaledX);
            float scaledY = y * dipScale;
            int roundedY = Math.round(scaledY);
            helper.viewDelegate.setViewPosition(helper.anchorView, scaledX, scaledY, width * dipScale, height * dipScale, roundedX, roundedY);
        }

        AutofillSuggestion[] suggestions = new AutofillSuggestion[values.length];
        boolean selected = false;
        for (int i = 0; i < values.length; i++) {
            suggestions[i] = new AutofillSuggestion(values[i], ids[i]);
        }
        // Bit 0 of selectionStart marks the list as selected; for example, 3 gives true and 2
        // gives false.
        if ((selectionStart & 1) != 0) {
            selected = true;
        }

        AutofillHelper currentHelper = autofillHelper;
        AutofillPopup popup = currentHelper.popup;
        if (popup != null) {
            currentHelper.suggestions = suggestions;
            popup.filterAndShow(suggestions, selected);
        }
    }

    /**
     * Video presence posts a "video" entry on the host's audio focus handler; losing video
     * releases it through openPage.
     */
    public void onBrowserPageUpdateVideoWakeLockNativeCallback(boolean hasVideo) {
        PageHost host = wakeLockHost;
        if (host != null) {
            if (hasVideo) {
                ((TabStackController) host).activity.getAudioFocusHandler().postWithTag(true, this, "video");
            } else {
                ((TabStackController) host).openPage(this, "video");
            }
        }
    }

    /**
     * Outside TV and desktop builds, the screen is locked to the video's shape, for example 1920 x
     * 1080 to sensor landscape. Square videos leave the orientation unchanged.
     */
    public void onBrowserPageVideoEnterFullscreenNativeCallback(int videoWidth, int videoHeight) {
        if (LemonUtilities.isTvBuild()) {
            return;
        }
        if (LemonUtilities.isDesktopBuild()) {
            return;
        }
        if (videoWidth == videoHeight) {
            return;
        }

        // Wider videos lock to landscape.
        int orientation = videoWidth > videoHeight ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;

        activity.setRequestedOrientation(orientation);
    }

    public void onBrowserPageVideoExitFullscreenNativeCallback() {
        if (LemonUtilities.isTvBuild()) {
            return;
        }
        if (LemonUtilities.isDesktopBuild()) {
            return;
        }
        // An unspecified orientation hands orientation back to the system.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * Listeners are told first, while the page is still intact. Then the page leaves the content
     * view, its handle becomes zero, both observer registrations are removed, popups and menus
     * close, and any upload is cancelled through its listener. Print is cancelled with the adapter
     * marked, and every recorded media notification is removed.
     */
    public void onBrowserPageWillCloseNativeCallback() {
        for (ActivationListener activationListener : activationListeners) {
            activationListener.onWillClose();
        }

        contentView.removePage(this);
        mNativeClass = 0L;

        client.connectionListeners.removeObserver(this);
        contentView.sizeObservable.deleteObserver(this);

        AutofillHelper helper = autofillHelper;
        if (helper != null) {
            DropdownPopupWindow popup = helper.popup;
            if (popup != null) {
                popup.dismiss();
            }
            autofillHelper = null;
        }

        hideSelectionMenu(true);
        dismissContextMenu();

        UploadProgressView upload = uploadDialog;
        if (upload != null) {
            UploadProgressView.CancelListener cancelListener = upload.cancelListener;
            if (cancelListener != null) {
                cancelListener.onCancel();
            }
        }

        PrintAdapter adapter = printAdapter;
        if (adapter != null) {
            cancelPrintPage(this);
            PrintDocumentAdapter.WriteResultCallback writeCallback = adapter.writeCallback;
            if (writeCallback != null) {
                writeCallback.onWriteCancelled();
                adapter.writeCallback = null;
            }
            // Marking the adapter makes any later onLayout or onWrite from the print framework
            // report cancellation.
            adapter.cancelled = true;
            printAdapter = null;
        }

        if (notificationIds.size() > 0) {
            NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            for (Integer id : notificationIds) {
                notificationManager.cancel(id.intValue());
            }
        }
    }

    /**
     * Hides the keyboard and posts a hide for every ripple view left in the container before
     * telling listeners.
     */
    public void onBrowserPageWillDeactivateNativeCallback() {
        hideKeyboard();
        ViewGroup container = pageContainer;
        for (int index = 0; index < container.getChildCount(); index++) {
            View view = container.getChildAt(index);
            if (view instanceof TouchRippleView) {
                TouchRippleView rippleView = (TouchRippleView) view;
                rippleView.handler.post(new RippleHideRunnable(rippleView));
            }
        }

        for (ActivationListener activationListener : activationListeners) {
            activationListener.onWillDeactivate();
        }
    }

    /**
     * Drops any autofill popup. Causes 8193 and 8194 give reason 2, 8195 gives 3, 8196 gives 4,
     * and anything else gives 1. Reason 1 neither shows the overlay nor updates lastRecreateTime.
     */
    public void onBrowserPageWillRecreateNativeCallback(int cause) {
        AutofillHelper helper = autofillHelper;
        if (helper != null) {
            DropdownPopupWindow popup = helper.popup;
            if (popup != null) {
                popup.dismiss();
            }
            autofillHelper = null;
        }
        int reason;
        switch (cause) {
            case 8193:
            case 8194:
                reason = 2;
                break;
            case 8195:
                reason = 3;
                break;
            case 8196:
                reason = 4;
                break;
            default:
                reason = 1;
                break;
        }
        if (reason != 1) {
            long currentTimeMillis = System.currentTimeMillis();
            // Only show the overlay when the page is recreated again shortly after the last time.
            if (currentTimeMillis - lastRecreateTime < 10000L && recreateOverlay == null) {
                recreateOverlay = new PageCrashView(activity, reason, this);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.CENTER;
                pageContainer.addView(recreateOverlay, params);
            }
            lastRecreateTime = currentTimeMillis;
        }
    }

    /**
     * Example: with scrollY 500, a velocityY of 1500 is an upward fling more than 100 from the top
     * and faster than 1000, so an up arrow shows on the container's close button and hides 2
     * seconds later. Nothing shows in fullscreen or on TV builds. The activity is told about every
     * fling.
     */
    @CalledByNative
    public void onBrowserPageWillStartFling(float velocityX, float velocityY) {
        double scrollY = gsy();
        boolean isFlingUp;
        if (velocityY > 0.0F) {
            isFlingUp = true;
        } else {
            isFlingUp = false;
        }
        double maxScrollY = gmsy();

        ((TabStackController) browserHost).activity.onPageFling();

        if (!fullscreen && (isFlingUp && scrollY > 100.0 || !isFlingUp && scrollY < maxScrollY - 100.0) && Math.abs(velocityY) > 1000.0F) {
            InputOverlayView container = pageContainer;
            if (!LemonUtilities.isTvBuild()) {
                container.closeButton.setImageResource(isFlingUp ? R.drawable.overlay_arrow_up : R.drawable.overlay_arrow_down);
                container.closeButton.setTag(Boolean.valueOf(isFlingUp));
                container.closeButton.setVisibility(View.VISIBLE);
                container.handler.removeCallbacks(container.hideRunnable);
                container.handler.postDelayed(container.hideRunnable, 2000L);
            }
        }
    }

    /**
     * Stores a new history object and hands it to each page listener.
     */
    public void onBrowserUpdateNavigationHistoryNativeCallback(int currentIndex, String[] titles, String[] urls) {
        navigationHistory = new NavigationHistoryInfo(currentIndex, titles, urls);

        for (PageListener pageListener : pageListeners) {
            pageListener.onHistoryUpdated(navigationHistory);
        }
    }

    /**
     * A progress value of -1 is ignored; other values go to the upload view when one exists.
     */
    public void onFileStreamAckSendDataNativeCallback(int progress) {
        UploadProgressView upload = uploadDialog;
        if (upload != null) {
            if (progress != -1) {
                upload.setProgress(progress);
            }
        }
    }

    /**
     * Shows a completion toast and removes the upload view; nothing happens when no upload view
     * exists.
     */
    public void onFileUploadConfirmedNativeCallback() {
        if (uploadDialog != null) {
            Toast.makeText(activity, R.string.upload_complete, Toast.LENGTH_SHORT).show();
            clearUploadDialog();
        }
    }

    /**
     * Only gesture type 4 shows a ripple, at the scroll position scaled from dip to pixels.
     * Desktop builds never show it. Elsewhere the stored preference wins, then a string from
     * another package's resources when that package exists, then true. Always returns false, so
     * native handling goes on.
     */
    @CalledByNative
    public boolean onGestureEventBeganNativeCallback(int gestureType, float scrollXPixels, float scrollYPixels, float flingXPixels,
            float flingYPixels, float scaleFocusXPixels, float scaleFocusYPixels) {
        if (gestureType != 4) {
            return false;
        }
        InputOverlayView inputOverlayView = pageContainer;
        int touchX = (int) (LemonUtilities.getDensity() * scrollXPixels);
        int touchY = (int) (LemonUtilities.getDensity() * scrollYPixels);

        boolean showAnimationTouchVisualEffects;
        if (LemonUtilities.isDesktopBuild()) {
            showAnimationTouchVisualEffects = false;
        } else {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(inputOverlayView.getContext());
            boolean defaultEffects = true;
            Context context = LemonUtilities.appContext;
            boolean isPuffinPackage = LemonUtilities.isPuffinPackage();
            String configEffects = null;

            if (isPuffinPackage || LemonUtilities.appContext.getPackageName().contains("puffinCloudBrowser")) {
                try {
                    Resources configRes = context.getPackageManager().getResourcesForApplication("com.fenvoro.puffinConfig");
                    configEffects = configRes.getString(configRes.getIdentifier("touch_visual_effects", "string", "com.fenvoro.puffinConfig"));
                } catch (PackageManager.NameNotFoundException e) {
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }

            showAnimationTouchVisualEffects = preferences.getBoolean("touch_visual_effects",
                    configEffects != null ? configEffects.equalsIgnoreCase("true") : defaultEffects);
        }

        if (showAnimationTouchVisualEffects) {
            TouchRippleView animationView = new TouchRippleView(inputOverlayView.getContext());
            // The ripple sits in a square of twice its radius centered on the touch; for example,
            // touch (300,500) with radius 40 gives margins 260 and 460 and size 80. It is added
            // only when the top margin is above the container's bottom.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(animationView.getRadius() * 2, animationView.getRadius() * 2);
            layoutParams.leftMargin = touchX - animationView.getRadius();
            int topMargin = layoutParams.topMargin = touchY - animationView.getRadius();
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            if (topMargin < inputOverlayView.getHeight()) {
                inputOverlayView.addView(animationView, layoutParams);
                Animation rippleAnimation = AnimationUtils.loadAnimation(animationView.getContext(), R.anim.touch_visual_feedback);
                rippleAnimation.setAnimationListener(new RippleAnimationListener(animationView));
                animationView.startAnimation(rippleAnimation);
            }
        }
        return false;
    }

    /**
     * The item id selects the action, and the menu is closed first. Navigation items post a
     * user-interaction event and remove the crash overlay. Link, text and image items read
     * contextMenuData. Editing items only choose a key code, sent after the switch as a Ctrl key
     * pair.
     */
    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dismissContextMenu();
        int keyCode = 0;
        switch ((int) id) {
            case 1:
                eventBus.post(new UserInteractionEvent());
                c(-1);
                removeRecreateOverlay();
                break;
            case 2:
                eventBus.post(new UserInteractionEvent());
                c(1);
                removeRecreateOverlay();
                break;
            case 3:
                eventBus.post(new UserInteractionEvent());
                e();
                removeRecreateOverlay();
                break;
            case 4:
                eventBus.post(new ProxyAuthenticator());
                break;
            case 5:
                requestOpenUrl(contextMenuData.linkUrl);
                break;
            case 6: {
                String linkUrl = contextMenuData.linkUrl;
                ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(null, linkUrl));
                break;
            }
            case 7:
                sla(contextMenuData.linkUrl);
                break;
            case 8:
                keyCode = KeyEvent.KEYCODE_C;
                break;
            case 9: {
                // The template comes from the build check or the client setting, with a fixed
                // fallback when empty. {keywords} is replaced by the UTF-8 URL-encoded selection,
                // so "a b" becomes "a+b".
                String searchUrl;
                if (LemonUtilities.isAcademyBuild()) {
                    searchUrl = "http://www.browser-portal.example/Academy/search/?q={keywords}";
                } else {
                    searchUrl = client.settings.defaultSearchEngineUrl;
                }
                if (searchUrl == null || searchUrl.isEmpty()) {
                    searchUrl = "https://www.google.com/search?q={keywords}";
                }
                String selectionText = contextMenuData.selectionText;
                try {
                    requestOpenUrl(searchUrl.replace("{keywords}", URLEncoder.encode(selectionText, "UTF-8")));
                } catch (UnsupportedEncodingException ignored) {
                }
                break;
            }
            case 10: {
                // A non-empty image URL is handed to sla; without one, native saves the image at
                // the menu point.
                if (!contextMenuData.srcUrl.isEmpty()) {
                    sla(contextMenuData.srcUrl);
                    break;
                }
                Point point = contextMenuData.point;
                nativeSaveImageAt(point.x, point.y);
                break;
            }
            case 11:
                requestOpenUrl(contextMenuData.srcUrl);
                break;
            case 12: {
                ContextMenuParams menuInfo = contextMenuData;
                String srcUrl = menuInfo.srcUrl;
                long imageId = menuInfo.imageId;
                String lastPathSegment;
                // The file name comes from the last path segment, or the host when the path is
                // empty. Any extension is swapped for .png, so photo.jpg becomes photo.png, and a
                // missing URL gives download.png.
                if (srcUrl != null && srcUrl.length() != 0) {
                    Uri uri = Uri.parse(srcUrl);
                    lastPathSegment = uri.getLastPathSegment();
                    if (lastPathSegment == null || lastPathSegment.length() == 0) {
                        lastPathSegment = uri.getHost();
                    }
                } else {
                    lastPathSegment = null;
                }
                String fileName;
                if (lastPathSegment != null) {
                    if (lastPathSegment.lastIndexOf(".") != -1) {
                        fileName = lastPathSegment.substring(0, lastPathSegment.lastIndexOf(".")) + ".png";
                    } else {
                        fileName = TextHelpers.concat(lastPathSegment, ".png");
                    }
                } else {
                    fileName = "download.png";
                }
                String externalStorageState = Environment.getExternalStorageState();
                // Without mounted external storage, an alert names the file, titled busy when the
                // storage is shared and missing otherwise, and no save happens.
                if (!Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
                    String message = activity.getString(R.string.cannot_start_downloading) + " " + fileName;
                    String title = Environment.MEDIA_SHARED.equals(externalStorageState)
                            ? activity.getString(R.string.sd_card_busy)
                            : activity.getString(R.string.no_sd_card);
                    new PuffinAlertDialogBuilder(activity).setTitle(title).setMessage(message)
                            .setPositiveButton(R.string.alert_dialog_ok, null).show();
                    break;
                }
                File externalCacheDir = activity.getExternalCacheDir();
                File file = new File(externalCacheDir, fileName);
                int suffix = 1;
                String uniqueFileName = fileName;
                // A name already taken in the external cache folder gets a counter before the
                // extension: photo.png, then photo(1).png, photo(2).png and so on.
                while (file.exists()) {
                    uniqueFileName = fileName.substring(0, fileName.lastIndexOf(".")) + "(" + suffix + ")"
                            + fileName.substring(fileName.lastIndexOf("."));
                    file = new File(externalCacheDir, uniqueFileName);
                    suffix++;
                }
                new ImageSaveTask(this, uniqueFileName, imageId).execute(new PuffinPage[]{this});
                break;
            }
            case 13:
                keyCode = KeyEvent.KEYCODE_Z;
                break;
            case 14:
                keyCode = KeyEvent.KEYCODE_Y;
                break;
            case 15:
                keyCode = KeyEvent.KEYCODE_X;
                break;
            case 16:
                keyCode = KeyEvent.KEYCODE_V;
                break;
            case 17:
                keyCode = KeyEvent.KEYCODE_A;
                break;
            case 18: {
                Point point = contextMenuData.point;
                nativeCopyImageAt(point.x, point.y);
                break;
            }
            case 19: {
                String linkText = contextMenuData.linkText;
                ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(null, linkText));
                break;
            }
            case 20:
                eventBus.post(new ContextMenuShareEvent());
                break;
            default:
                break;
        }
        // The key code is sent with modifier 4 (Ctrl) as a down/up pair.
        if (keyCode != 0) {
            nativeSendKeyboardEvent(1, keyCode, 4, "", false);
            nativeSendKeyboardEvent(3, keyCode, 4, "", false);
        }
    }

    /**
     * The entered user name and password go to native on OK. Cancel and back both answer false
     * with empty strings. The dialog is queued when the page is inactive.
     */
    public void onNeedShowAuthPromptNativeCallback(final String host, final String realm) {
        String message = String.format(activity.getString(R.string.auth_request), host, realm);
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.auth_request_prompt, null);
        TextView messageView = (TextView) dialogView.findViewById(R.id.auth_message);
        final EditText usernameField = (EditText) dialogView.findViewById(R.id.auth_username);
        final EditText passwordField = (EditText) dialogView.findViewById(R.id.auth_password);

        messageView.setText(message);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity)
                .setView(dialogView)
                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        nativeRespondAuthResult(host, realm, true, usernameField.getText().toString(), passwordField.getText().toString());
                    }
                })
                .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        nativeRespondAuthResult(host, realm, false, "", "");
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        nativeRespondAuthResult(host, realm, false, "", "");
                    }
                });
        showDialog(dialogBuilder.create());
    }

    /**
     * A full navigation (not in-page) hides the keyboard, closes the insertion and selection menus
     * and cancels any upload. It then starts a pending navigation with a 5-second timeout and
     * posts a ProxyAuthenticator event unless the url is about:startpage. Both kinds close the
     * context menu and notify page listeners.
     */
    public void onNewNavigationNativeCallback(String url, boolean isInPage) {
        if (!isInPage) {
            hideKeyboard();
            PopupWindow menu = insertionMenu;
            if (menu != null) {
                menu.dismiss();
            }
            hideSelectionMenu(true);
            UploadProgressView upload = uploadDialog;
            if (upload != null) {
                UploadProgressView.CancelListener cancelListener = upload.cancelListener;
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
            }
        }
        dismissContextMenu();
        for (PageListener pageListener : pageListeners) {
            pageListener.onNewNavigation(this, url, isInPage);
        }
        if (!isInPage) {
            // Example: navigation 3 posts its timeout. If navigation 4 starts within 5 seconds,
            // the counter no longer matches and the old timeout does nothing.
            int navigationId = ++navigationCounter;
            pendingNavigation = true;
            navigationCommitted = false;
            handler.postDelayed(new NavigationTimeout(navigationId), 5000L);
        }
        if (!isInPage && !url.equals("about:startpage")) {
            eventBus.post(new ProxyAuthenticator());
        }
    }

    /**
     * Success reports the pages written. A single ALL_PAGES request becomes an explicit range, so
     * 5 pages give 0 to 4; other requests are reported as asked. The stored write callback is
     * cleared after either result.
     */
    @CalledByNative
    public void onPrintPageDoneNativeCallback(boolean success, int pageCount) {
        PrintAdapter adapter = printAdapter;
        if (adapter != null) {
            if (success) {
                PageRange[] requestedRanges = adapter.pageRanges;
                PageRange[] pageRanges = requestedRanges.length == 1 && requestedRanges[0].equals(PageRange.ALL_PAGES)
                        ? new PageRange[]{new PageRange(0, pageCount - 1)} : adapter.pageRanges;
                adapter.writeCallback.onWriteFinished(pageRanges);
            } else {
                adapter.writeCallback.onWriteFailed(null);
            }
            adapter.writeCallback = null;
        }
    }

    /**
     * Find listeners are only told that the count changed; the count itself is not passed on.
     */
    @CalledByNative
    public void onReportFindInPageMatchCountNativeCallback(int count) {
        for (FindListener findListener : findListeners) {
            findListener.onMatchCountChanged();
        }
    }

    /**
     * Only the change is signalled; the ordinal is not passed on.
     */
    @CalledByNative
    public void onReportFindInPageSelectionNativeCallback(int ordinal) {
        for (FindListener findListener : findListeners) {
            findListener.onActiveMatchChanged();
        }
    }

    public final void dismissContextMenu() {
        Dialog dialog = contextMenuDialog;
        if (dialog != null) {
            dialog.dismiss();
            contextMenuDialog = null;
        }
    }

    /**
     * A null connection with a focused field triggers a restart, after which the input method
     * connects to the field again.
     */
    public final void updateImeState() {
        // A typed character with a focused field but no input connection makes the input method
        // connect to the field.
        if (PageInputBridge.isValidNode(imeHelper.nodeId) && imeHelper.inputConnection == null) {
            imeHelper.inputMethodManagerWrapper.getInputMethodManager().restartInput(contentView);
        }
    }

    /**
     * A focused field is reset through the bridge, and the method returns without touching the
     * overlay. Otherwise the keyboard flag is cleared and the container's input overlay is hidden.
     */
    public final void hideKeyboard() {
        if (PageInputBridge.isValidNode(imeHelper.nodeId)) {
            imeHelper.resetInput();
            return;
        }

        setVirtualKeyboardShown(false);
        pageContainer.hideInput();
    }

    /**
     * Removes the crash overlay from the container when present and clears the field.
     */
    public final void removeRecreateOverlay() {
        PageCrashView overlay = recreateOverlay;
        if (overlay == null) {
            return;
        }
        pageContainer.removeView(overlay);
        recreateOverlay = null;
    }

    /**
     * Error code 0 shows the limitation title and message with detail; any other code shows the
     * error message followed by the code and detail, for example " (5:x)". The upload view is
     * removed afterwards.
     */
    public void showUploadFailedNativeCallback(int errorCode, String detail) {
        String message;
        String title;
        if (errorCode != 0) {
            message = String.format(activity.getString(R.string.upload_error_message) + " (%s)",
                    errorCode + ":" + detail);
            title = activity.getString(R.string.upload_error_title);
        } else {
            message = String.format(activity.getString(R.string.upload_limitation_message), detail);
            title = activity.getString(R.string.upload_limitation_title);
        }
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(R.string.alert_dialog_ok, null).show();
        if (uploadDialog != null) {
            clearUploadDialog();
        }
    }

    /**
     * The popup is discarded, not only dismissed, so the next show inflates a new one. The stored
     * selection is kept unless clearSelection is true.
     */
    public final void hideSelectionMenu(boolean clearSelection) {
        PopupWindow menu = selectionMenu;
        if (menu != null) {
            menu.dismiss();
            selectionMenu = null;
        }
        if (clearSelection) {
            selectionState = null;
        }
    }

    /**
     * Called by the content view's size observable with a ViewSize. The new pixel size is stored
     * at once. With both sides non-zero, native also gets the device size in dip and the display
     * rotation. The activity's keyboard watcher is given the global view's height, and a pending
     * orientation is checked again.
     */
    @Override
    public final void update(Observable observable, Object data) {
        PuffinContentView.ViewSize viewSize = (PuffinContentView.ViewSize) data;
        int width;
        int height;
        PageSize newSize = new PageSize(width = viewSize.width, height = viewSize.height);
        PageSize oldSize = pageSize;
        pageSize = newSize;
        if (width != 0 && height != 0) {
            // When the height is unchanged, the size is sent to native a second later; a height
            // change sends it at once. Either way pageSize is already updated.
            if (Math.abs(oldSize.height - height) == 0) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        applyPageSize();
                    }
                }, 1000L);
            } else {
                applyPageSize();
            }

            // Device pixel sizes are divided by density; for example, 1080 x 1920 at density 3
            // gives 360 x 640.
            nsss((int) (client.getDeviceWidthNativeCallback() / LemonUtilities.getDensity()),
                    (int) (client.getDeviceHeightNativeCallback() / LemonUtilities.getDensity()));
            Display display = ((WindowManager) client.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            int orientation;
            if (display != null) {
                // Surface rotation 90 degrees is sent as -90, and 270 degrees as 90, so the sign is
                // opposite to the surface rotation.
                switch (display.getRotation()) {
                    case Surface.ROTATION_90:
                        orientation = -90;
                        break;
                    case Surface.ROTATION_180:
                        orientation = 180;
                        break;
                    case Surface.ROTATION_270:
                        orientation = 90;
                        break;
                    default:
                        orientation = 0;
                        break;
                }

                nsdo(orientation);
            }
        }

        SingleTabActivity singleTabActivity = ((TabStackController) browserHost).activity;
        View globalView = singleTabActivity.findViewById(R.id.global_view);

        singleTabActivity.keyboardWatcher.onVisibleHeightChanged(singleTabActivity, globalView.getHeight());

        // In a fullscreen page with the keyboard hidden, the system UI update is pushed back to 2
        // seconds from now.
        if (singleTabActivity.isFullscreenPage() && !singleTabActivity.keyboardWatcher.keyboardVisible) {
            singleTabActivity.handler.removeCallbacks(singleTabActivity.systemUiUpdater);
            singleTabActivity.handler.postDelayed(singleTabActivity.systemUiUpdater, 2000L);
        }

        if (orientationPending) {
            applyPendingOrientation();
        }
    }

    /**
     * Listeners see the new url before it is stored. A loaded page navigates through b. Before
     * creation, the url is appended to the saved history, so createPage restores it.
     */
    public final void navigateTo(String url) {
        client.gcs();
        eventBus.post(new UserInteractionEvent());

        for (PageListener pageListener : pageListeners) {
            pageListener.onUrlChanged(this, url);
        }
        this.url = url;

        if (loaded) {
            b(url);
        } else {
            NavigationHistoryInfo info = navigationHistory;
            if (info != null) {
                info.appendNewHistory(this.url, "");
            }
        }

        removeRecreateOverlay();
    }

    /**
     * Sends the size to native only when pageSize is a different object from the last one sent.
     */
    public final void applyPageSize() {
        if (lastAppliedSize == pageSize) {
            return;
        }
        PageSize size = pageSize;
        lastAppliedSize = size;
        r(size.width, size.height);
    }

    /**
     * Moves through native history by offset, after posting a user-interaction event, and removes
     * the crash overlay.
     */
    public final void goToHistoryOffset(int offset) {
        eventBus.post(new UserInteractionEvent());
        ni(offset);
        removeRecreateOverlay();
    }

    /**
     * Action 1 is a primary click (down, then up), 3 and 4 are separate press and release, 5 and 6
     * are moves. Action 7 is a secondary click, but on TV builds it calls rc with dip values
     * instead. Actions 8 to 10 send dip coordinates and deltas to wes, weu or wee and return
     * false. Other actions return false.
     */
    public final boolean handleMouseGesture(int action, int rawX, int rawY, int x, int y, float deltaX, float deltaY, int metaState) {
        switch (action) {
            case 1:
                sendMouseEvent(MotionEvent.ACTION_DOWN, MotionEvent.BUTTON_PRIMARY, rawX, rawY, x, y, metaState);
                return sendMouseEvent(MotionEvent.ACTION_UP, MotionEvent.BUTTON_PRIMARY, rawX, rawY, x, y, metaState);
            case 3:
                return sendMouseEvent(MotionEvent.ACTION_DOWN, MotionEvent.BUTTON_PRIMARY, rawX, rawY, x, y, metaState);
            case 4:
                return sendMouseEvent(MotionEvent.ACTION_UP, MotionEvent.BUTTON_PRIMARY, rawX, rawY, x, y, metaState);
            case 5:
            case 6:
                return sendMouseEvent(MotionEvent.ACTION_MOVE, 0, rawX, rawY, x, y, metaState);
            case 7:
                if (!LemonUtilities.isTvBuild()) {
                    sendMouseEvent(MotionEvent.ACTION_DOWN, MotionEvent.BUTTON_SECONDARY, rawX, rawY, x, y, metaState);
                    return sendMouseEvent(MotionEvent.ACTION_UP, MotionEvent.BUTTON_SECONDARY, rawX, rawY, x, y, metaState);
                }
                rc(LemonUtilities.pxToDp(rawX), LemonUtilities.pxToDp(rawY), LemonUtilities.pxToDp(x), LemonUtilities.pxToDp(y));
                break;
            case 8:
            case 9:
            case 10: {
                int dpRawX = LemonUtilities.pxToDp(rawX);
                int dpRawY = LemonUtilities.pxToDp(rawY);
                int dpX = LemonUtilities.pxToDp(x);
                int dpY = LemonUtilities.pxToDp(y);
                switch (action) {
                    case 8:
                        wes(dpRawX, dpRawY, dpX, dpY, deltaX, deltaY);
                        return false;
                    case 9:
                        weu(dpRawX, dpRawY, dpX, dpY, deltaX, deltaY);
                        return false;
                    case 10:
                        wee(dpRawX, dpRawY, dpX, dpY, deltaX, deltaY);
                        return false;
                    default:
                        return false;
                }
            }
            default:
                break;
        }
        return false;
    }

    /**
     * Static helpers that call the private native print methods for a given page; PrintAdapter
     * uses startPrintPage.
     */
    public static void cancelPrintPage(PuffinPage page) {
        page.nativeCancelPrintPage();
    }

    public static void startPrintPage(PuffinPage page, int fd, int dpi, int widthMils, int heightMils, int[] pageRanges) {
        page.nativeStartPrintPage(fd, dpi, widthMils, heightMils, pageRanges);
    }

    /**
     * Private native methods are reached only through the Java wrappers in this class; public
     * natives are called from elsewhere as well as here.
     */
    private native void nativeCancelPrintPage();

    private native void nativeConfirmComposition(String text, boolean keepSelection);

    private native void nativeCopyImageAt(int x, int y);

    private native void nativeExtendSelectionAndDelete(int before, int after);

    private native boolean nativeIsPageCreated();

    /**
     * Takes coordinates already divided by density, the changed buttons plus the held mask, and a
     * tool type.
     */
    private native boolean nativeOnMouseEvent(long eventTime, int action, float x, float y, int pointerId, float pressure,
            float orientation, float tilt, float rawX, float rawY, int changedButtons, int buttonState, int metaState,
            int toolType);

    /**
     * Takes the event plus unpacked values for up to two pointers; the two boolean flags mark
     * touch-handle and mouse input.
     */
    private native boolean nativeOnTouchEvent(MotionEvent event, long eventTime, int action, int pointerCount, int historySize,
            int actionIndex, float x0, float y0, float x1, float y1, int pointerId0, int pointerId1, float touchMajor0,
            float touchMajor1, float touchMinor0, float touchMinor1, float orientation0, float orientation1, float tilt0,
            float tilt1, float rawX, float rawY, int toolType0, int toolType1, int buttonState, int metaState,
            boolean isTouchHandleEvent, boolean isMouseEvent);

    private native void nativePauseMediaCapturers();

    private native void nativeResumeMediaCapturers();

    private native void nativeSaveImageAt(int x, int y);

    private native void nativeSendKeyboardEvent(int type, int keyCode, int modifiers, String text, boolean showPassword);

    private native void nativeSetComposition(String text, int newCursorPosition);

    private native void nativeSetCompositionFromExistingText(int start, int end);

    private native void nativeSetEditableSelectionOffsets(int start, int end);

    private native void nativeSetWebappId(String webappId);

    private native void nativeStartPrintPage(int fd, int dpi, int widthMils, int heightMils, int[] pageRanges);

    private native void ni(int offset);

    /**
     * Dismisses the insertion menu but keeps the popup for reuse.
     */
    @CalledByNative
    private void onBrowserPageHideInsertionMenuNativeCallback() {
        PopupWindow menu = insertionMenu;
        if (menu != null) {
            menu.dismiss();
        }
    }

    /**
     * Closes the selection menu and clears the stored selection.
     */
    @CalledByNative
    private void onBrowserPageHideSelectionMenuNativeCallback() {
        hideSelectionMenu(true);
    }

    private void onBrowserPageNNotifyBlockedDownloadNativeCallback(String host) {
    }

    private void onBrowserPageSetIsFocusedInEmbeddedViewPluginNativeCallback(boolean focused) {
    }

    private void onBrowserPageSetIsVisibleInEmbeddedViewPluginNativeCallback(boolean visible) {
    }

    /**
     * Everything runs on the handler's thread. The page is deactivated, and a full-screen dialog
     * hosts a player view built here: a video container, a hidden surface view sized to the
     * video's aspect, a loading bar, and a control bar with play/pause, time labels, a seek bar
     * and a fullscreen button.
     */
    @CalledByNative
    private void onBrowserPageStartExternalVideoInfoNativeCallback(int requestId, String videoUrl, String mimeType, String posterUrl,
            int videoWidth, int videoHeight, int duration, String title, boolean autoPlay) {
        handler.post(new Runnable() {
            @Override
            public final void run() {
                client.sc();
                setActive(false);
                playerView = new NativePlayerView(activity, videoUrl, videoWidth, videoHeight, duration, autoPlay, videoUrl, PuffinPage.this);
                NativePlayerView view = playerView;
                (view.videoContainer = new FrameLayout(view.getContext())).setBackgroundColor(0);
                int layoutWidth;
                int layoutHeight;
                if (view.fullscreenMode) {
                    layoutWidth = LemonUtilities.getScreenWidth();
                    layoutHeight = LemonUtilities.appContext.getResources().getDisplayMetrics().heightPixels;
                } else {
                    layoutWidth = view.sourceWidth;
                    layoutHeight = view.sourceHeight;
                }
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(layoutWidth, layoutHeight);
                params.leftMargin = 0;
                params.topMargin = 0;
                params.gravity = Gravity.TOP;
                view.addView(view.videoContainer, params);
                // Fit the surface into the layout while keeping the video aspect ratio.
                float videoAspect = (float) view.sourceWidth / view.sourceHeight;
                float availableWidth = layoutWidth;
                float availableHeight = layoutHeight;
                if (videoAspect >= availableWidth / availableHeight) {
                    layoutHeight = (int) (availableWidth / videoAspect);
                } else {
                    layoutWidth = (int) (availableHeight * videoAspect);
                }
                view.videoWidth = layoutWidth;
                view.videoHeight = layoutHeight;
                (view.surfaceView = new SurfaceView(view.getContext())).setBackgroundColor(0);
                (view.surfaceHolder = view.surfaceView.getHolder()).setSizeFromLayout();
                view.surfaceHolder.addCallback(view);
                view.surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                view.surfaceView.setVisibility(View.GONE);
                view.videoContainer.addView(view.surfaceView, new FrameLayout.LayoutParams(view.videoWidth, view.videoHeight, Gravity.CENTER));
                view.surfaceView.setVisibility(View.VISIBLE);
                view.surfaceView.setOnTouchListener(new PlayerTouchListener(view));
                ProgressBar progressBar = view.loadingBar = new ProgressBar(view.getContext());
                view.videoContainer.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                (view.statusText = new TextView(view.getContext())).setText(R.string.video_player_downloading);
                view.loadingBar.getViewTreeObserver().addOnGlobalLayoutListener(new PlayerLayoutListener(view));
                LinearLayout controlBar = view.controlsLayout = new LinearLayout(view.getContext());
                view.videoContainer.addView(controlBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
                view.controlsLayout.setBackgroundColor(Integer.MIN_VALUE);
                view.controlsLayout.setOrientation(LinearLayout.HORIZONTAL);
                view.controlsLayout.setGravity(Gravity.CENTER);
                view.controlsLayout.setVisibility(View.GONE);
                (view.playPauseButton = new ImageButton(view.getContext())).setBackgroundColor(0);
                view.playPauseButton.setImageResource(R.drawable.player_pause);
                view.playPauseButton.setOnClickListener(new PlayButtonClickListener(view));
                LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                buttonParams.gravity = Gravity.CENTER_VERTICAL;
                view.controlsLayout.addView(view.playPauseButton, buttonParams);
                (view.bottomBar = new LinearLayout(view.getContext())).setOrientation(LinearLayout.VERTICAL);
                view.overlayLayout = new FrameLayout(view.getContext());
                (view.durationText = new TextView(view.getContext())).setTextColor(Color.WHITE);
                view.durationText.setText("00:00");
                view.overlayLayout.addView(view.durationText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT));
                (view.currentTimeText = new TextView(view.getContext())).setTextColor(Color.WHITE);
                view.currentTimeText.setText("00:00");
                view.overlayLayout.addView(view.currentTimeText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT));
                view.bottomBar.addView(view.overlayLayout);
                (view.seekBar = new SeekBar(view.getContext(), null, android.R.attr.progressBarStyleHorizontal))
                        .setProgressDrawable(view.getContext().getResources().getDrawable(R.drawable.progress_bar_loading));
                view.seekBar.setMax(100);
                view.seekBar.setOnSeekBarChangeListener(view);
                int barHeight = (int) view.getContext().getResources().getDimension(R.dimen.progress_bar_height);
                int barPadding = (int) view.getContext().getResources().getDimension(R.dimen.progress_bar_padding);
                view.seekBar.setPadding(0, barPadding, 0, barPadding);
                view.seekBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barPadding * 2 + barHeight));
                view.bottomBar.addView(view.seekBar);
                LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                progressParams.weight = 1.0F;
                progressParams.gravity = Gravity.CENTER_VERTICAL;
                progressParams.rightMargin = barHeight;
                view.controlsLayout.addView(view.bottomBar, progressParams);
                ImageButton fullscreenButton = view.fullscreenButton = new ImageButton(view.getContext());
                // In fullscreen mode the fullscreen button is hidden but still gets its listener
                // and a place in the control bar.
                if (view.fullscreenMode) {
                    fullscreenButton.setVisibility(View.GONE);
                }
                view.fullscreenButton.setOnClickListener(new FullscreenButtonClickListener(view));
                view.fullscreenButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                view.controlsLayout.addView(view.fullscreenButton);
                NativePlayerView player = playerView;
                (player.dialog = new Dialog(player.getContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen))
                        .setContentView(player);
                player.dialog.show();
                player.dialog.setOnDismissListener(new PlayerDismissListener());
            }
        });
    }

    /**
     * Gives keyboard focus back to the shared content view.
     */
    private void onRequestFocusNativeCallback() {
        contentView.requestFocus();
    }

    private native void sbcs();

    /**
     * Same as handleMouseGesture with zero deltas.
     */
    public final boolean handleMouseAction(int action, int rawX, int rawY, int x, int y, int metaState) {
        return handleMouseGesture(action, rawX, rawY, x, y, 0.0F, 0.0F, metaState);
    }

    /**
     * The argument order differs from the native method: text comes first there.
     */
    public final void setComposition(int newCursorPosition, String text) {
        nativeSetComposition(text, newCursorPosition);
    }

    public final void setComposingRegion(int start, int end) {
        nativeSetCompositionFromExistingText(start, end);
    }

    public final void setSelection(int start, int end) {
        nativeSetEditableSelectionOffsets(start, end);
    }

    public native void a();

    public native void aa();

    public native void ab();

    public native void ac();

    public native void ad();

    public native void ad2();

    public native void ae();

    public native void ah(String text, boolean forward, boolean matchCase);

    public native void ai();

    public native boolean aj(long id, String value);

    public native boolean aj2(long id, String value);

    public native void ak(String value);

    public native void al(String value);

    public native void am(String key, String value);

    public native void au();

    public native void avct(long id, int value);

    public native void b(String url);

    public native void c(int steps);

    /**
     * Committed text from the input bridge goes straight to native through nti.
     */
    @Override
    public final void onTextCommitted(String text) {
        nti(text);
    }

    public native void ccc();

    public native void ccsu();

    public native void cdtc();

    public native void cpm();

    public native void cufc();

    public native void dd(int x, int y, int width, int height);

    public native void dm(int x, int y, int width, int height);

    public native void du(int x, int y, int width, int height);

    public native void e();

    public native void ec(String key, String value);

    public native long esfiv(Rect rect);

    public native void etf(long token);

    public native void exf();

    public native long fesmciv(Rect rect);

    public native int gch();

    public native int gcw();

    /**
     * Reports the screen density from the utility class.
     */
    public float getDeviceDensityNativeCallback() {
        return LemonUtilities.getDensity();
    }

    public native double gmsy();

    public native int gori();

    public native int gpid();

    public native int gri();

    public native double gsy();

    public native float gvpr(long id);

    public native double gzf();

    /**
     * Commits with keepSelection set to true.
     */
    public final void commitText(String text) {
        nativeConfirmComposition(text, true);
    }

    @Override
    public final void onConnectionStateChanged(int status) {
    }

    public native void ice(boolean proceed);

    public native boolean ii();

    public native void lc(int x, int y, int width, int height, boolean inputField);

    /**
     * Deletes before and after the cursor through native selection extension.
     */
    public final void deleteSurroundingText(int before, int after) {
        nativeExtendSelectionAndDelete(before, after);
    }

    public native void mo(int x, int y, int width, int height);

    public native void nativeAutofillPopupHide();

    public native void nativeAutofillPopupHighlight(String value, int id);

    public native void nativeAutofillPopupSelect(String value, int id);

    public native void nativeAutofillPopupUnhighlight();

    public native String nativeGetUserAgent();

    public native boolean nativeIsActive();

    public native void nativeRefineImage();

    public native void nativeRespondAskSavePassword(long id, int response);

    public native void nativeRespondAuthResult(String host, String realm, boolean proceed, String username, String password);

    public native void nativeRespondPermissionsRequest(int requestId, int[] statuses);

    public native void nativeSetSelectionAroundWord(int x, int y, int width, int height, boolean showMenu);

    public native void nativeTakeScreenShotForCache();

    public native void nativeTrimMemory();

    public native void nsbm(int mode);

    public native void nsdo(int orientation);

    public native void nsss(int width, int height);

    public native void nti(String text);

    public native void ntpsfmpsfiv();

    public native void nui(String key, String value, int flags);

    /**
     * Zero once the page has closed.
     */
    public final long getNativeClass() {
        return mNativeClass;
    }

    public native void oib();

    public void onBrowserPageDidBlockUrlNativeCallback(String url, String reason) {
    }

    @CalledByNative
    public void onBrowserPageDidFailCreateCompositorFrameSink() {
    }

    @Deprecated
    public void onBrowserPageDidSetFaviconUrlNativeCallback(String faviconUrl) {
        for (PageListener pageListener : pageListeners) {
            pageListener.onFaviconChanged(faviconUrl);
        }
    }

    @CalledByNative
    public void onBrowserPageDidSetIsFocusedFromServer(boolean focused) {
        for (ActivationListener activationListener : activationListeners) {
            activationListener.onActivated();
        }
    }

    @CalledByNative
    public void onBrowserPageDidStopFling() {
    }

    public void onBrowserPageInputEventAckNativeCallback(long timestamp) {
    }

    public void onBrowserPageInputEventAckRecoverNativeCallback() {
    }

    public void onBrowserPageInputEventAckTimeoutNativeCallback() {
    }

    public void onBrowserPageLoadUnknownSchemeNativeCallback(String url) {
        for (LoadingListener loadingListener : loadingListeners) {
            loadingListener.onUnknownScheme(this, url);
        }
    }

    @CalledByNative
    public void onBrowserPageNotifyAdSponsorPageNativeCallback() {
        eventBus.post(new ProxyAuthenticator());
    }

    public void onBrowserPageSetTooltipTextNativeCallback(String tooltip) {
    }

    public void onBrowserPageUpdateProgressNativeCallback(int progress) {
        for (LoadingListener loadingListener : loadingListeners) {
            loadingListener.onLoadProgress(this, progress);
        }
    }

    public void onNeedUpdateNativeCallback() {
    }

    public native void pad(long id);

    public native void pcld(long id);

    public native long pcrd(OutputStream outputStream);

    public native void pfsv();

    public native void prp(long id, int[] rects, int[] partnerRects, float zoomScale, int layoutType);

    public native void r(int width, int height);

    public native void rc(int rawX, int rawY, int x, int y);

    public native void rdp(String key, String value);

    public native void rfsv();

    public native void rnh(int currentIndex, String[] titles, String[] urls);

    public native void s(boolean active);

    public native void scc(int color);

    public native void sdjsd(boolean enabled);

    public native void sdtc(double value);

    public native void sl();

    public native void sla(String url);

    public native void stt(boolean isFlingUp);

    public native void stzf(float fontScale);

    public native void svpr(long id, float ratio);

    public native void szf(double zoomFactor);

    public native boolean t();

    public native void tvps(long id);

    public native boolean u();

    public native void uf(boolean success, String path);

    public native void ufs(boolean success, String path, InputStream inputStream, long length);

    public native void v(String url, boolean isBlank, String referrer);

    /**
     * True once the close callback has zeroed the native handle; print requests check it.
     */
    public final boolean isPageDestroyed() {
        return mNativeClass == 0L;
    }

    public native void w(int[] selectedIndices);

    public native void wee(int rawX, int rawY, int x, int y, float deltaX, float deltaY);

    public native void wes(int rawX, int rawY, int x, int y, float deltaX, float deltaY);

    public native void weu(int rawX, int rawY, int x, int y, float deltaX, float deltaY);

    /**
     * Wraps the autofill popup for this page. The anchor view comes from a view delegate on the
     * container. Suggestions from the last show are kept, so a picked list index can be mapped to
     * its label and id.
     */
    public final class AutofillHelper implements AutofillDelegate {

        public AutofillSuggestion[] suggestions;
        public final PuffinPage page = PuffinPage.this;
        public ViewAndroidDelegate viewDelegate;
        public final AutofillPopup popup;
        public View anchorView;

        /**
         * Without an activity, the popup stays null and initialization is posted to a new handler;
         * otherwise an anchor view is acquired and the popup created on it.
         */
        public AutofillHelper() {
            InputOverlayView container = PuffinPage.this.pageContainer;
            ViewAndroidDelegate delegate = viewDelegate = new ViewAndroidDelegate(container);
            Activity hostActivity = PuffinPage.this.activity;
            if (hostActivity == null) {
                popup = null;
                new Handler().post(new AutofillInitRunnable(this));
            } else {
                anchorView = delegate.acquireView();
                popup = new AutofillPopup(hostActivity, anchorView, this);
            }
        }

        @Override
        public void dismissed() {
            // The anchor view goes with the popup, so the next show builds a new helper.
            if (autofillHelper == this) {
                autofillHelper = null;
            }
            new Handler().post(new AutofillHideTask(this));
        }

        /**
         * listIndex must index the suggestions stored by the last show; the label and id are sent
         * to native before the popup closes.
         */
        @Override
        public void suggestionSelected(int listIndex) {
            nativeAutofillPopupSelect(suggestions[listIndex].getLabel(), suggestions[listIndex].getSuggestionId());
            popup.dismiss();
        }
    }

    /**
     * Posted 5 seconds after each full navigation. It marks the navigation committed only if no
     * newer navigation has started and no user input has already done so.
     */
    public final class NavigationTimeout implements Runnable {
        public int navigationId;

        public NavigationTimeout(int navigationId) {
            this.navigationId = navigationId;
        }

        @Override
        public final void run() {
            PuffinPage page = PuffinPage.this;
            if (page.navigationCounter == navigationId && page.pendingNavigation) {
                page.navigationCommitted = true;
                page.pendingNavigation = false;
            }
        }
    }

    /**
     * Pairs a native password-save request id with its page so the dialog can answer later.
     */
    public static final class PasswordSaveRequest {
        public PuffinPage page;
        public long id;

        public PasswordSaveRequest(long id, PuffinPage puffinPage) {
            page = puffinPage;
            this.id = id;
        }
    }

    /**
     * Flow: onBrowserPagePrintPageNativeCallback starts a job, the framework calls onLayout and
     * then onWrite, onWrite hands the file descriptor to native, onPrintPageDoneNativeCallback
     * reports through the stored write callback, and onFinish allows the next job. The cancelled
     * flag stops later layouts and writes.
     */
    public final class PrintAdapter extends PrintDocumentAdapter {
        public String jobName;
        public int dpi;
        public PrintAttributes.MediaSize mediaSize;
        public PageRange[] pageRanges;
        public PrintDocumentAdapter.WriteResultCallback writeCallback;
        public boolean started = false;
        public boolean cancelled = false;

        /**
         * Records the horizontal DPI and media size for the next write and reports a document
         * layout that has always changed.
         */
        @Override
        public final void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal,
                PrintDocumentAdapter.LayoutResultCallback layoutResultCallback, Bundle bundle) {
            if (cancelled) {
                layoutResultCallback.onLayoutCancelled();
                return;
            }
            dpi = newAttributes.getResolution().getHorizontalDpi();
            mediaSize = newAttributes.getMediaSize();
            // An unknown page count tells the framework the number of pages is not known yet.
            layoutResultCallback.onLayoutFinished(new PrintDocumentInfo.Builder(jobName)
                    .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                    .setPageCount(PrintDocumentInfo.PAGE_COUNT_UNKNOWN).build(), true);
        }

        /**
         * Page ranges become start/end pairs, so [1-2] and [5-5] give {1, 2, 5, 5}, and a single
         * ALL_PAGES becomes an empty array. The ranges and callback are kept for the done
         * callback. A null or empty request fails at once.
         */
        @Override
        public final void onWrite(PageRange[] pages, ParcelFileDescriptor parcelFileDescriptor, CancellationSignal cancellationSignal,
                PrintDocumentAdapter.WriteResultCallback writeResultCallback) {
            if (cancelled) {
                writeResultCallback.onWriteCancelled();
                return;
            }
            if (pages != null && pages.length != 0) {
                int[] ranges;
                if (pages.length == 1 && pages[0].equals(PageRange.ALL_PAGES)) {
                    ranges = new int[0];
                } else {
                    ranges = new int[pages.length * 2];
                    for (int i = 0; i < pages.length; i++) {
                        ranges[i * 2] = pages[i].getStart();
                        ranges[i * 2 + 1] = pages[i].getEnd();
                    }
                }
                pageRanges = pages;
                writeCallback = writeResultCallback;
                startPrintPage(PuffinPage.this, parcelFileDescriptor.getFd(), dpi, mediaSize.getWidthMils(), mediaSize.getHeightMils(), ranges);
                return;
            }
            writeResultCallback.onWriteFailed(null);
        }

        /**
         * Clears started so the next print request can open a new job.
         */
        @Override
        public final void onFinish() {
            started = false;
        }
    }

    /**
     * Selection flags plus the two corner points given by native, in pixels.
     */
    public static final class SelectionState {
        public boolean editable;
        public boolean isPassword;
        public Point start = new Point();
        public Point end = new Point();

        /**
         * Example output: editable=1 isPassword=0 start=(200 40) end=(400 70).
         */
        @Override
        public final String toString() {
            return String.format(Locale.ENGLISH, "editable=%d isPassword=%d start=(%d %d) end=(%d %d)",
                    Integer.valueOf(editable ? 1 : 0), Integer.valueOf(isPassword ? 1 : 0), Integer.valueOf(start.x), Integer.valueOf(start.y),
                    Integer.valueOf(end.x), Integer.valueOf(end.y));
        }
    }

    /**
     * Marker type with no methods; wakeLockHost is cast to TabStackController before use.
     */
    public interface PageHost {
    }

    /**
     * Receives every field of a native download prompt unchanged.
     */
    public interface DownloadListener {
        void onDownloadPrompt(PuffinPage page, String tabId, String responseTime, String blocked, String filename, String filesize,
                String uisourceUrl, long requestId, String sourceUrl, int rank);
    }

    /**
     * Scroll start/end and the unhandled scroll-up flag from native.
     */
    public interface ScrollListener {
        void onScrollEnd();

        void onScrollStart();

        void onScrollUpUnhandled(boolean unhandled);
    }

    /**
     * Signals only; the native count and ordinal are not forwarded.
     */
    public interface FindListener {
        void onMatchCountChanged();

        void onActiveMatchChanged();
    }

    /**
     * Fullscreen enter passes the native orientation value; this class calls onAttached nowhere.
     */
    public interface FullscreenListener {
        void onFullscreenExit();

        void onAttached(PuffinPage page);

        void onFullscreenEnter(int orientation);
    }

    /**
     * The date-time picker's listener, with the chosen value or a cancellation.
     */
    public interface DateChooserCallback extends DateTimePicker.Listener {
        void onValueChosen(double value);

        void onDialogCanceled();
    }

    /**
     * Marker type; every use casts it to FileChooserFactory.
     */
    public interface DialogFactory {
    }

    /**
     * Navigation, url, history, icon, favicon and title events, each passed on from native.
     */
    public interface PageListener {
        void onNewNavigation(PuffinPage page, String url, boolean isInPage);

        void onUrlChanged(PuffinPage page, String url);

        void onHistoryUpdated(NavigationHistoryInfo navigationHistory);

        void onIconLinksSet(IconLink[] links);

        @Deprecated
        void onFaviconChanged(String faviconUrl);

        void onTitleChanged(PuffinPage page, String title);
    }

    /**
     * Loading state, unknown-scheme urls and load progress.
     */
    public interface LoadingListener {
        void onLoadingStateChanged(PuffinPage page, boolean isLoading);

        void onUnknownScheme(PuffinPage page, String url);

        void onLoadProgress(PuffinPage page, int progress);
    }

    /**
     * Close, deactivation, activation and url-opening requests.
     */
    public interface ActivationListener {
        void onWillClose();

        void onWillDeactivate();

        void onTextSelected(String url);

        void onActivated();
    }

    /**
     * The declaration order is the ordinal that onBrowserPageSetTheaterOrientation maps native
     * indices onto; Any must stay first as the fallback.
     */
    public enum Orientation {
        Any,
        Landscape,
        Portrait
    }

    /**
     * Constructor inputs; userTab selects tabMode 0 or 2, and the host must be a
     * TabStackController.
     */
    public static final class PageParams {
        public Activity activity;
        public BrowserHost browserHost;
        public int pageId;
        public boolean userTab;
        public boolean incognito;

        public PageParams(Activity activity, BrowserHost browserHost, int pageId, boolean userTab, boolean incognito) {
            this.activity = activity;
            this.browserHost = browserHost;
            this.pageId = pageId;
            this.userTab = userTab;
            this.incognito = incognito;
        }
    }
}
