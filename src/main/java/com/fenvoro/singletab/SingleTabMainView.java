/*
 * Drives the single-tab browser screen. It binds its views through ButterKnife, shows connection
 * state through a message, a spinner and a reconnect button, and runs a toolbar with back,
 * forward, close and a popup menu. The toolbar starts hidden, and its visibility works as a ready
 * flag: the close, back and forward handlers return early while it is hidden, and switchToPage
 * plays a slide-in before the first updateToolbar call shows it. Forward navigation reads and
 * changes the controller's activeTabIndex and tab active states directly. The isConnecting flag,
 * set by updateConnectionState, decides whether a page UI event shows the unreliable-network
 * notice.
 */
package com.fenvoro.singletab;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import androidx.core.content.res.ResourcesCompat;

import com.fenvoro.lemonade.LemonUtilities;
import com.fenvoro.lemonade.PuffinPage;
import com.fenvoro.puffinChatGPT.R;
import com.fenvoro.tab.Tab;

import java.util.ArrayList;

import unnamed.AppEventBus;
import unnamed.BrowserPageUIEvent;
import unnamed.PageRefreshListener;
import unnamed.ProxyAuthenticator;
import unnamed.ReconnectClickListener;
import org.greenrobot.eventbus.Subscribe;

public class SingleTabMainView {
    public final SingleTabActivity activity;
    public final ViewGroup mainContainer;
    /**
     * Null until getAnimationContainer first inflates the stub, so read it only through that
     * method.
     */
    public ViewGroup animationContainer;

    public AppEventBus eventBus;
    /**
     * Menu entries as label and action pairs; while this is null or empty, the menu button does
     * nothing.
     */
    public ArrayList<Pair<String, Runnable>> menuItems;
    /**
     * Changed only by an updateConnectionState call with uiInitialized set, where it becomes true
     * exactly for error 5; onBrowserPageUIEvent reads it.
     */
    public boolean isConnecting = false;
    public int debugTapCount = 0;

    @BindView(R.id.browser_view)
    public PullToRefreshLayout mWebView;
    @BindView(R.id.webview)
    public FrameLayout mWebContentView;
    @BindView(R.id.controlContainer)
    public FrameLayout mControlContainerView;
    @BindView(R.id.single_tab_toolbar)
    public LinearLayout mToolBar;
    @BindView(R.id.nav_back)
    public ImageView mToolNavBackButton;
    @BindView(R.id.nav_forward)
    public ImageView mToolNavFwdButton;
    @BindView(R.id.browser_view_title)
    public TextView mToolTitleView;
    @BindView(R.id.browser_view_url)
    public TextView mToolUrlView;
    @BindView(R.id.menu)
    public ImageView mToolMenuButton;
    @BindView(R.id.progress_bar_view)
    public ProgressBar mProgressBar;
    @BindView(R.id.connection_spinner)
    public ProgressBar mConnectionSpinner;
    @BindView(R.id.no_connection_view)
    public TextView mNoConnectionTextView;
    @BindView(R.id.reconnect_button)
    public ImageView mReconnectButton;

    public SingleTabMainView(SingleTabActivity activity) {
        this.activity = activity;
        eventBus = AppEventBus.getInstance(activity);

        mainContainer = activity.findViewById(R.id.single_tab_main);
        // Must run before any bound field is touched below: ButterKnife.bind fills the @BindView
        // fields and attaches the click listeners from views under mainContainer.
        ButterKnife.bind(this, mainContainer);

        mConnectionSpinner.setVisibility(View.GONE);
        // A hidden toolbar keeps the close, back and forward handlers inert and makes the first
        // switchToPage animate.
        mToolBar.setVisibility(View.GONE);

        // The bounds are saved before the drawable swap and put back on the new drawable, so it
        // draws in the same rectangle as the old one.
        Rect progressBarRect = mProgressBar.getProgressDrawable().getBounds();
        mProgressBar.setProgressDrawable(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.progress_bar_loading, null));
        mProgressBar.getProgressDrawable().setBounds(progressBarRect);
        mProgressBar.setVisibility(View.GONE);

        mWebView.setEnabled(false);
        mWebView.setColorSchemeResources(R.color.tintColor);
        mWebView.setOnRefreshListener(new PageRefreshListener(activity));

        // Taps on the no-connection message go to DebugTapListener, which is given this view.
        mNoConnectionTextView.setOnClickListener(new DebugTapListener(this));
        mReconnectButton.setOnClickListener(new ReconnectClickListener());
    }

    public final ViewGroup getAnimationContainer() {
        // A ViewStub can be inflated only once, so the container it produces is cached and reused.
        if (animationContainer == null) {
            ViewStub stub = activity.findViewById(R.id.animation_view_stub);
            animationContainer = (ViewGroup) stub.inflate();
        }
        return animationContainer;
    }

    /**
     * If the toolbar is still hidden, the animation container slides in and the toolbar is updated
     * only when the slide ends; otherwise the toolbar is updated at once. Forward is never forced
     * here, since isGoingForward is passed as false.
     */
    public final void switchToPage(PuffinPage page, boolean isBackwardSwipe) {
        if (!isToolbarVisible()) {
            // Starts one full container width to the right and ends at its laid-out spot; for a
            // width of 1080, x runs from 1080 to 0 over 200 ms.
            Animation slideIn = new TranslateAnimation(mainContainer.getWidth(), 0, 0, 0);
            slideIn.setDuration(200);
            slideIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (!page.frameSwapped) {
                        page.contentView.setBackgroundColor(Color.WHITE);
                    }
                    // The container is hidden and the toolbar is then shown, so later calls take
                    // the else branch and do not animate again.
                    getAnimationContainer().setVisibility(View.GONE);
                    updateToolbar(page, isBackwardSwipe, false);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            getAnimationContainer().startAnimation(slideIn);
            getAnimationContainer().setVisibility(View.VISIBLE);
        } else {
            updateToolbar(page, isBackwardSwipe, false);
        }
    }

    /**
     * Sets the connection message, reconnect button and spinner from the connection error. Before
     * the UI is initialized only the message is set and the spinner is left as it is. States 7 to 12
     * share the blocked-server text and are the only ones that offer reconnect.
     */
    public final void updateConnectionState(boolean connected, int connectionError, boolean retryFailed, boolean uiInitialized) {
        // In this branch isConnecting is not updated, and error 0, 4, 5 or any unlisted code falls
        // to the connecting text. In the initialized path below, error 0 hides the message
        // instead.
        if (!uiInitialized) {
            mNoConnectionTextView.setVisibility(View.VISIBLE);
            mReconnectButton.setVisibility(View.GONE);
            switch (connectionError) {
                case 1:
                case 3:
                    mNoConnectionTextView.setText(R.string.no_internet_connection);
                    return;
                case 2:
                    mNoConnectionTextView.setText(R.string.network_test_result_need_wifi_login);
                    return;
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                    mNoConnectionTextView.setText(activity.getString(R.string.server_blocked_error, LemonUtilities.getActivityName()));
                    mReconnectButton.setVisibility(View.VISIBLE);
                    return;
                default:
                    mNoConnectionTextView.setText(R.string.connection_connecting);
                    return;
            }
        }
        // Once connected, every status view is hidden and the state switch below is skipped.
        mNoConnectionTextView.setVisibility(connected ? View.GONE : View.VISIBLE);
        mReconnectButton.setVisibility(View.GONE);
        mConnectionSpinner.setVisibility(connected ? View.GONE : View.VISIBLE);
        // This is recorded before the switch, so state 5 marks connecting even when connected.
        isConnecting = connectionError == 5;
        if (!connected) {
            switch (connectionError) {
                // State 0 hides the message even though not connected, and also hides the page
                // progress bar.
                case 0:
                    mNoConnectionTextView.setVisibility(View.GONE);
                    mReconnectButton.setVisibility(View.GONE);
                    mProgressBar.setVisibility(View.GONE);
                    return;
                case 1:
                case 3:
                    mNoConnectionTextView.setText(R.string.no_internet_connection);
                    return;
                case 2:
                    mNoConnectionTextView.setText(R.string.network_test_result_need_wifi_login);
                    return;
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                    mNoConnectionTextView.setText(activity.getString(R.string.server_blocked_error, LemonUtilities.getActivityName()));
                    mReconnectButton.setVisibility(View.VISIBLE);
                    return;
                case 4:
                    if (retryFailed) {
                        mNoConnectionTextView.setText(R.string.connection_reconnecting);
                        return;
                    } else {
                        mNoConnectionTextView.setText(R.string.connection_connecting);
                        return;
                    }
                // Error 5 and other unlisted codes end here. The message and spinner stay visible,
                // and the text from the earlier call is kept, so error 6 shows whatever was last
                // set.
                default:
                    return;
            }
        }
    }

    /**
     * Takes the launch splash away once the home page shows enough of itself; the splash belongs
     * to the activity, which removes it in onTabSwitched.
     */
    public final void animateSplash(boolean dismiss, int duration, int style, boolean animate) {
        if (dismiss) {
            activity.onTabSwitched();
        }
    }

    /**
     * Showing the toolbar here turns on the close, back and forward handlers. Each nav button is
     * enabled by the page's t() or u() result or by the flag passed in, so a caller can force one
     * on: page.t() false with isGoingBack true still enables back. The title line shows
     * getDisplayUrl, and the second line shows the raw url.
     */
    public final void updateToolbar(PuffinPage page, boolean isGoingBack, boolean isGoingForward) {
        mToolBar.setVisibility(View.VISIBLE);
        boolean enableBack = page.t() || isGoingBack;
        boolean enableForward = page.u() || isGoingForward;
        mToolNavBackButton.setEnabled(enableBack);
        mToolNavFwdButton.setEnabled(enableForward);
        mToolTitleView.setText(page.getDisplayUrl());
        mToolUrlView.setText(page.url);
    }

    @Subscribe
    public void onBrowserPageUIEvent(BrowserPageUIEvent event) {
        // isConnecting holds the error-5 state from the last initialized connection update. While
        // it is true, any page UI event replaces the message with the unreliable-network text and
        // hides reconnect.
        if (isConnecting) {
            mNoConnectionTextView.setVisibility(View.VISIBLE);
            mReconnectButton.setVisibility(View.GONE);
            mNoConnectionTextView.setText(R.string.network_not_reliable);
        }
    }

    @OnClick(R.id.close_button)
    public void onClickCloseButton() {
        // Ignored until updateToolbar has shown the toolbar; after that it hands off to the
        // controller's closeAllTabs.
        if (!isToolbarVisible()) {
            return;
        }
        activity.controller.closeAllTabs();
    }

    @OnClick(R.id.nav_back)
    public void onClickNavBackButton() {
        if (!isToolbarVisible()) {
            return;
        }
        activity.controller.goBack();
    }

    /**
     * Gated on toolbar visibility like the close and back handlers.
     */
    @OnClick(R.id.nav_forward)
    public void onClickNavForwardButton() {
        if (!isToolbarVisible()) {
            return;
        }
        TabStackController controller = activity.controller;
        int size = controller.tabs.size();
        int index = controller.activeTabIndex;
        boolean navigated;
        // Go forward in the current tab's history first, else switch to the next tab.
        if (index < 0) {
            // A negative activeTabIndex means the home tab is current. Home moves forward in its
            // own history first and falls back to tabs[0] only when it cannot.
            if (controller.homeTab.canGoForward()) {
                Tab mainTab = controller.homeTab;
                // The next URL is read before goToHistoryOffset runs and is passed to updateUrl
                // after the page has moved.
                String nextUrl = mainTab.history.getNextUrl();
                PuffinPage page = mainTab.getPage();
                // The event is posted before the page moves so the UI can react before navigation
                // starts.
                page.eventBus.post(new BrowserPageUIEvent());
                page.goToHistoryOffset(1);
                mainTab.updateUrl(nextUrl);
                navigated = true;
            } else if (size <= 0) {
                // Home has no forward history and there are no tabs, so nothing changes and no
                // refresh follows.
                navigated = false;
            } else {
                Tab firstTab = controller.tabs.get(0);
                // Home is deactivated before tab 0 is activated. activeTabIndex becomes 0, so the
                // next click works on the tab list.
                controller.homeTab.setActive(false);
                firstTab.setActive(true);
                controller.activeTabIndex = 0;
                navigated = true;
            }
        } else {
            Tab tab = controller.tabs.get(index);
            if (tab.canGoForward()) {
                String nextUrl = tab.history.getNextUrl();
                PuffinPage page = tab.getPage();
                page.eventBus.post(new BrowserPageUIEvent());
                page.goToHistoryOffset(1);
                tab.updateUrl(nextUrl);
                navigated = true;
            } else if (size - 1 <= controller.activeTabIndex) {
                navigated = false;
            } else {
                Tab nextTab = controller.tabs.get(controller.activeTabIndex + 1);
                // The current tab is deactivated before the next one is activated, and only then
                // does the index move up by one.
                tab.setActive(false);
                nextTab.setActive(true);
                controller.activeTabIndex++;
                navigated = true;
            }
        }
        // The toolbar is refreshed only when a tab other than home ends up active, so a forward
        // step inside home's history skips the refresh.
        if (navigated && controller.activeTabIndex >= 0) {
            controller.refreshToolbar();
        }
    }

    @OnClick(R.id.menu)
    public void onClickToolbarMenuButton() {
        // Unlike the nav handlers, this one is not gated on toolbar visibility; it needs only a
        // non-empty menuItems.
        if (menuItems != null && menuItems.size() != 0) {
            FrameLayout container = (FrameLayout) LayoutInflater.from(activity)
                    .inflate(R.layout.browser_view_menu, null);
            ListView menuList = container.findViewById(R.id.menu_list);
            // The adapter shows the strings that ProxyAuthenticator.extractFirsts returns for
            // menuItems.
            menuList.setAdapter(new ArrayAdapter(activity, R.layout.browser_view_menu_item,
                    ProxyAuthenticator.extractFirsts(menuItems)));
            // Measuring with unspecified specs gives the list's natural width for the popup.
            menuList.measure(0, 0);
            PopupWindow popup = new PopupWindow(container, menuList.getMeasuredWidth(),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.setFocusable(true);
            // Focusable plus outside-touchable lets a tap outside the popup or the back key
            // dismiss it. On older Android versions, outside touches dismiss the popup only when a
            // background drawable is set, hence the empty BitmapDrawable.
            popup.setOutsideTouchable(true);
            popup.setBackgroundDrawable(new BitmapDrawable());
            popup.showAsDropDown(mToolMenuButton);
            // The item listener receives both this view and the popup.
            menuList.setOnItemClickListener(new PopupItemClickListener(this, popup));
        }
    }

    public final boolean isToolbarVisible() {
        // Hidden from construction until updateToolbar first runs; the close, back and forward
        // handlers and switchToPage all branch on this.
        return mToolBar.getVisibility() == View.VISIBLE;
    }
}
