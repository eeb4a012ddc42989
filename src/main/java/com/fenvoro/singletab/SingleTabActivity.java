/*
 * Abstract single-tab browser activity in which subclasses supply the views, initial URL, menus
 * and attach hook. onCreate calls initViews first, picks the flash-theater main view if that left
 * a flashTheaterDelegate, builds the TabStackController, and subscribes to client connection
 * changes. Connection callbacks update controlsVisible and wasHidden and push the result to
 * mainView.updateConnectionState. onStart and onStop register and unregister the event buses and
 * mark the current tab active or inactive. onDestroy destroys every tab. systemUiUpdater hides the
 * system bars while the current page is fullscreen and the keyboard is hidden.
 */
package com.fenvoro.singletab;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fenvoro.app.PuffinActivity;
import com.fenvoro.lemonade.BrowserClient;
import com.fenvoro.lemonade.LemonUtilities;
import com.fenvoro.lemonade.Labeled;
import com.fenvoro.lemonade.PuffinPage;
import com.fenvoro.puffinChatGPT.R;
import com.fenvoro.tab.Tab;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.chromium.base.ThreadUtils;

import unnamed.AppEventBus;
import unnamed.CopyLinkAction;
import unnamed.FlashTheaterButtonView;
import unnamed.FlashTheaterDelegate;
import unnamed.BrowserTask;
import unnamed.KeyboardVisibilityWatcher;
import unnamed.OpenInBrowserAction;
import unnamed.OpenInPuffinAction;
import unnamed.UploadStateResetTask;
import unnamed.WebContentLayoutChangeListener;

public abstract class SingleTabActivity extends PuffinActivity implements BrowserClient.ConnectionListener {

    /**
     * Acts as the no-error value in onConnectionError and as the default splashStyle.
     */
    public static final int UNSET = 0;

    public SingleTabMainView mainView;
    public TabStackController controller;
    /**
     * wasHidden turns true whenever a connection callback hides the controls; nothing in this
     * class sets it back to false.
     */
    public boolean wasHidden = false;
    public boolean keepHidden = false;
    public boolean controlsVisible = true;
    public final Handler handler = new Handler();
    /**
     * Posted 2000 ms after onCreate; connection callbacks and onDestroy cancel it.
     */
    public final BrowserTask hideControlsTask = new BrowserTask(2, this);
    public KeyboardVisibilityWatcher keyboardWatcher;
    public FlashTheaterDelegate flashTheaterDelegate = null;
    public boolean homeLoaded = false;
    public int splashStyle = UNSET;

    public Runnable systemUiUpdater = new Runnable() {
        @Override
        public void run() {
            // keyboardWatcher is created in onCreate, so this runnable must not run before that.
            if (isFullscreenPage() && !keyboardWatcher.keyboardVisible) {
                int uiOptions;
                // Older tablets and desktop builds only dim the navigation bar instead of hiding it
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1 && (LemonUtilities.isDesktopBuild() || LemonUtilities.appContext.getResources().getConfiguration().smallestScreenWidthDp >= 600)) {
                    // E.g. an 800dp tablet on API 21 gets LOW_PROFILE, while a 360dp phone on the
                    // same API level gets HIDE_NAVIGATION.
                    uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LOW_PROFILE;
                } else {
                    uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                }
                getWindow().getDecorView().setSystemUiVisibility(uiOptions);
            }
        }
    };

    public abstract void initViews();
    public abstract String getInitialUrl();
    public abstract void setupActionBar();
    public abstract void setupWebView();
    public abstract void setupMenu();
    public abstract void onTabAttached();

    public void onTabSwitched() {
    }

    public void onPageFling() {
    }

    /** Drops the orientation the current page asked for, so none is applied after fullscreen. */
    public final void restoreOrientation() {
        PuffinPage page = controller.currentPage();
        if (page != null) {
            // Clearing the pending flag as well keeps a queued request from being applied later.
            page.requestedOrientation = PuffinPage.Orientation.Any;
            page.orientationPending = false;
        }
    }

    public static void refreshConnectionState(SingleTabActivity activity) {
        // Controls are hidden exactly when gcs() returns 2; unlike the listener callbacks, this
        // path leaves wasHidden unchanged.
        boolean visible = activity.controlsVisible = !(activity.client.gcs() == 2);
        activity.mainView.updateConnectionState(!visible, activity.client.connectionError, activity.wasHidden,
                activity.keepHidden);
    }

    @Override
    public void onConnectionError(int error) {
        // Cancelled so the delayed hide cannot override the state set here.
        handler.removeCallbacks(hideControlsTask);
        // Only error 0 hides the controls; any nonzero error, e.g. 3, keeps them visible and
        // passes hidden=false.
        controlsVisible = (error != UNSET);
        if (!controlsVisible) {
            wasHidden = true;
        }
        mainView.updateConnectionState(!controlsVisible, error, wasHidden, keepHidden);
    }

    @Override
    public final void onConnectionStateChanged(int state) {
        // Acts only while controls are visible; any other state, or a repeated 2, changes nothing.
        if (state == 2 && controlsVisible) {
            handler.removeCallbacks(hideControlsTask);
            controlsVisible = false;
            wasHidden = true;
            // Passes -1 as the error code while hiding the controls on state 2.
            mainView.updateConnectionState(true, -1, true, keepHidden);
        }
    }

    @Override
    public final void onConnected() {
    }

    @Override
    public final PuffinPage getPage(int id) {
        // Matches by gri() against the home tab first, then the tabs in list order; null or
        // destroyed pages are skipped, and null is returned when nothing matches.
        PuffinPage puffinPage = null;

        final Tab homeTab = controller.homeTab;
        if (!(homeTab.puffinPage == null || homeTab.puffinPage.isPageDestroyed()) && homeTab.puffinPage.gri() == id) {
            puffinPage = homeTab.puffinPage;
        }
        if (puffinPage == null) {
            for (final Tab tab : controller.tabs) {
                if (!(tab.puffinPage == null || tab.puffinPage.isPageDestroyed()) && tab.puffinPage.gri() == id) {
                    puffinPage = tab.puffinPage;
                    break;
                }
                puffinPage = null;
            }
        }
        return puffinPage;
    }

    @Override
    public final TabStackController getSingleTab() {
        return controller;
    }

    public final boolean isFullscreenPage() {
        // True only when the current tab exists, its content is a PuffinPage, and that page is in
        // fullscreen.
        Tab currentTab = controller.currentTab();
        PuffinPage puffinPage = null;
        if (currentTab != null) {
            Labeled lemonPage = currentTab.content;
            if (lemonPage instanceof PuffinPage) {
                puffinPage = (PuffinPage) lemonPage;
            }
        }
        if (puffinPage != null && puffinPage.fullscreen) {
            return true;
        }
        return false;
    }

    public final void openInExternalApp(String url, ComponentName componentName) {
        Intent intent;
        try {
            // An unparsable URI returns silently, with no toast.
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        } catch (Exception ex) {
            return;
        }

        // The parsed action is replaced with VIEW and the explicit component is set, so the parsed
        // intent only supplies data and extras.
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(componentName);

        if (LemonUtilities.isSdkAtLeast(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)) {
            // Dropping any selector parsed from the URI makes resolution follow the explicit
            // component.
            intent.setSelector(null);
        }

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            // Only a missing target activity shows the toast; other exceptions from startActivity
            // propagate.
            Toast.makeText(this, getString(R.string.puffin_not_installed), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void onBackPressed() {
        boolean handled = false;
        PuffinPage page = controller.currentPage();
        // Back first leaves fullscreen, then goes back in tab history, and only otherwise falls to
        // the default behavior.
        if (page != null && page.fullscreen) {
            page.fullscreen = false;
            page.exf();
            handled = true;
        } else if (controller.canGoBack()) {
            controller.goBack();
            handled = true;
        }
        if (handled) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(LayoutInflater.from(this).inflate(R.layout.single_tab_activity, null));

        // Subclasses must set flashTheaterDelegate inside initViews for the theater main view to
        // be chosen.
        initViews();

        SingleTabMainView mainView;
        if (flashTheaterDelegate != null) {
            mainView = new FlashTheaterSingleTabMainView(this, flashTheaterDelegate);
            // The delegate's back-reference to the main view is what onStart later uses to build
            // the theater button.
            flashTheaterDelegate.mainView = (FlashTheaterSingleTabMainView) mainView;
        } else {
            mainView = new SingleTabMainView(this);
        }
        this.mainView = mainView;
        controller = new TabStackController(this, this.mainView, getInitialUrl());
        this.mainView.mWebView.setActiveTabProvider(new WeakReference(controller));

        // Update recent apps task description
        if (LemonUtilities.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
            Bundle bundleExtra = getIntent().getExtras();
            if (bundleExtra != null) {
                // The recents entry is set only when sourcePackage is absent or empty; a missing
                // key defaults to "".
                String sourcePackage = bundleExtra.getString("sourcePackage", "");
                if (sourcePackage == null || sourcePackage.isEmpty()) {
                    String taskName = bundleExtra.getString("name");
                    String iconData = bundleExtra.getString("icon");
                    Bitmap icon;
                    if (iconData == null || iconData.isEmpty()) {
                        icon = null;
                    } else {
                        try {
                            // Invalid Base64 throws and is caught, and undecodable bytes make
                            // decodeByteArray return null, so either way the entry gets no icon.
                            byte[] decoded = Base64.decode(iconData, Base64.DEFAULT);
                            icon = BitmapFactory.decodeByteArray(decoded, 0, decoded.length);
                        } catch (Exception ex) {
                            icon = null;
                        }
                    }
                    setTaskDescription(new ActivityManager.TaskDescription(taskName, icon));
                }
            }
        }

        keyboardWatcher = new KeyboardVisibilityWatcher(this);
        findViewById(R.id.global_view).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public final void onLayoutChange(View view, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The watcher receives the global view's new visible height, bottom minus top, on
                // every layout pass.
                keyboardWatcher.onVisibleHeightChanged(SingleTabActivity.this, bottom - top);
            }
        });
        client.connectionListeners.addObserver(this);
        // After registering, the current state and error are replayed so the view matches the
        // client before any change arrives.
        onConnectionStateChanged(client.connectionState);
        onConnectionError(client.connectionError);
        handler.postDelayed(hideControlsTask, 2000);

        ArrayList items = new ArrayList<>();
        items.add(new Pair(getString(R.string.open_in_puffin), new OpenInPuffinAction(1, this)));
        // The open-in-browser entry is left out when the package name contains "puffinPlus",
        // giving two menu items instead of three.
        if (!LemonUtilities.appContext.getPackageName().contains("puffinPlus")) {
            items.add(new Pair(getString(R.string.open_in_browser), new OpenInBrowserAction(1, this)));
        }
        items.add(new Pair(getString(R.string.cmenu_copy_link), new CopyLinkAction(3, this)));

        this.mainView.menuItems = items;

        if (flashTheaterDelegate != null) {
            // onStart registers the delegate on this bus, so onCreate must have run first.
            flashTheaterDelegate.eventBus = AppEventBus.getInstance(this);
        }
    }

    @Override
    public final void onDestroy() {
        handler.removeCallbacks(hideControlsTask);
        client.connectionListeners.removeObserver(this);
        if (flashTheaterDelegate != null) {
            // The shared instances collection is changed under the class lock.
            synchronized (AppEventBus.class) {
                AppEventBus.instances.remove(this);
            }
        }

        // The home tab and each stacked tab are destroyed, and the list is emptied.
        controller.homeTab.destroy();
        for (Tab tab : controller.tabs) {
            tab.destroy();
        }
        controller.tabs.clear();

        super.onDestroy();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        // Only intents that carry data load anything, and they load into the current tab.
        Uri data = intent.getData();
        if (data != null) {
            controller.currentTab().loadUrl(data.toString());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public final void onStart() {
        super.onStart();
        onTabAttached();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        controller.currentTab().setActive(true);
        mainView.eventBus.register(mainView);

        if (flashTheaterDelegate != null) {
            FlashTheaterDelegate delegate = flashTheaterDelegate;
            delegate.eventBus.register(delegate);

            FlashTheaterSingleTabMainView mainView = delegate.mainView;
            // The button is built once per main view, so later onStart calls reuse it and do not
            // add listeners again.
            if (mainView.flashTheaterButton == null) {
                mainView.flashTheaterButton = new FlashTheaterButtonView(mainView.activity,
                        mainView.delegate, new WeakReference(mainView));
                mainView.flashTheaterButton.setFlashTheaterBtnVisibility(true);
                // The button starts visible but disabled.
                mainView.flashTheaterButton.setFlashTheaterBtnEnabled(false);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // The button sits in the bottom-left corner.
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                layoutParams.leftMargin = 0;
                layoutParams.bottomMargin = 0;
                mainView.mainContainer.addView(mainView.flashTheaterButton, layoutParams);
                // Layout listeners on the web content and control containers are added once,
                // together with the button.
                mainView.mWebContentView.addOnLayoutChangeListener(new WebContentLayoutChangeListener(mainView));
                mainView.mControlContainerView.
                        addOnLayoutChangeListener(new ControlLayoutChangeListener(mainView));
            }
        }
    }

    @Override
    public final void onStop() {
        if (flashTheaterDelegate != null) {
            FlashTheaterDelegate delegate = flashTheaterDelegate;
            // Unregisters the delegate from the bus that onStart registered it on.
            delegate.eventBus.unregister(delegate);
        }

        // onStop undoes onStart in reverse order: the listener, the event bus registration, then
        // the tab's active state.
        mainView.eventBus.unregister(mainView);
        // Deactivates the tab that is current at stop time, which may differ from the one
        // activated in onStart.
        controller.currentTab().setActive(false);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        super.onStop();
    }

    @Override
    public final void clearUploadState(boolean dismissDialog) {
        super.clearUploadState(dismissDialog);
        // The base reset runs first on the caller's thread, then UploadStateResetTask is posted to
        // the UI thread.
        ThreadUtils.runOnUiThread(new UploadStateResetTask(3, this));
    }
}
