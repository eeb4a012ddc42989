/*
 * Keeps a permanent home tab plus a stack of tabs opened over it, and drives the main view's
 * toolbar, progress bar and page area from page events. activeTabIndex ties the two together: -1
 * means the home tab is showing, otherwise it indexes the tabs list. addPage pushes pages onto the
 * stack, and goBack walks down through tab history, then the stack, then home history. onTabClosed
 * and closeAllTabs pop the stack. The page, loading, fullscreen, scroll and download callbacks
 * registered on each page come back here, and most of them act only when the page is
 * currentPage().
 */
package com.fenvoro.singletab;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.fenvoro.flashtheater.FlashTheaterViewContainer;
import com.fenvoro.lemonade.IconLink;
import com.fenvoro.lemonade.InputOverlayView;
import com.fenvoro.lemonade.Labeled;
import com.fenvoro.lemonade.LemonUtilities;
import com.fenvoro.lemonade.Marker;
import com.fenvoro.lemonade.NavigationHistoryInfo;
import com.fenvoro.lemonade.PuffinPage;
import com.fenvoro.tab.Tab;

import java.util.ArrayList;
import java.util.Iterator;

import unnamed.AppContainer;
import unnamed.AppEventBus;
import unnamed.BackNavigationEvent;
import unnamed.BrowserHost;
import unnamed.DialogBuilder;
import unnamed.DownloadConfirmListener;
import unnamed.DownloadController;
import unnamed.DownloadInfo;
import unnamed.FileChooserFactory;
import unnamed.FlashTheaterDelegate;
import unnamed.FlashTheaterButtonView;
import unnamed.ProxyAuthenticator;
import unnamed.TabResources;

public final class TabStackController implements PuffinPage.ScrollListener, PuffinPage.FullscreenListener, PuffinPage.PageListener, PuffinPage.LoadingListener, PuffinPage.DownloadListener, Tab.Delegate, PuffinPage.PageHost, BrowserHost {
	public final Tab homeTab;
	public final SingleTabMainView mainView;
	public final InputOverlayView pageContainer;
	public FileChooserFactory dialogFactory;
	public final ArrayList<Tab> tabs = new ArrayList<>();
	/**
	 * -1 selects homeTab, and any other value must be a valid index into tabs; addPage,
	 * onTabClosed and closeAllTabs keep this in step with the list.
	 */
	public int activeTabIndex = -1;
	public final Uri startUri;
	public final SingleTabActivity activity;

	public TabStackController(SingleTabActivity activity, SingleTabMainView mainView, String homeUrl) {
		this.activity = activity;
		this.mainView = mainView;
		this.pageContainer = new InputOverlayView(activity);
		this.dialogFactory = new FileChooserFactory(activity, activity.uploadHelper);
		this.homeTab = new Tab();
		this.homeTab.url = "";
		this.homeTab.activity = activity;
		this.homeTab.delegate = this;
		this.homeTab.eventBus = AppEventBus.getInstance(activity);
		// The home page is created and shown before its listeners are attached below, so the
		// controller does not receive its events until the constructor finishes.
		this.homeTab.createPage(homeUrl);
		this.showPage(this.homeTab.content);
		this.startUri = null;
		Labeled homePage = this.homeTab.content;
		if (homePage != null && homePage instanceof PuffinPage) {
			PuffinPage page = (PuffinPage)this.homeTab.content;
			activity.setupMenu();
			// Forces the home page into tabMode 2, the mode that addPage treats as not desktop
			// mode, and applies it with nsbm only when the mode differs.
			if (2 != page.tabMode) {
				page.client.getMobileBrowserSettingNativeCallback();
				page.tabMode = 2;
				page.nsbm(2);
			}

			page.pageListeners.addObserver(this);
			page.loadingListeners.addObserver(this);
			page.fullscreenListeners.addObserver(this);
			page.scrollListeners.addObserver(this);
			page.downloadListeners.addObserver(this);
			page.wakeLockHost = this;
		}

	}

	public final boolean matchesStartUri(String url) {
		if (this.startUri != null && !this.startUri.toString().isEmpty()) {
			Uri uri = Uri.parse(url);
			if (!ProxyAuthenticator.equalsNonNull(this.startUri.getScheme(), uri.getScheme())) {
				return false;
			} else if (!ProxyAuthenticator.equalsNonNull(this.startUri.getAuthority(), uri.getAuthority())) {
				return false;
			} else if (this.startUri.getPort() != uri.getPort()) {
				return false;
			} else if (!ProxyAuthenticator.equalsNonNull(this.startUri.getHost(), uri.getHost())) {
				return false;
			} else {
				return uri.getPath().startsWith(this.startUri.getPath());
			}
		} else {
			return true;
		}
	}

	/**
	 * Tries the steps in order until one handles the press: the active tab's own history, then the
	 * tab below it in the stack, then closing every tab when the bottom tab is active. Only when
	 * there is no active tab does it fall back to the home tab's history. For example, with tabs
	 * [A, B], B active and unable to go back, B is deactivated, A is activated and activeTabIndex
	 * becomes 0.
	 */
	public final void goBack() {
		Tab tab;
		boolean handled = false;
		if (this.activeTabIndex >= 0) {
			tab = this.tabs.get(this.activeTabIndex);
			if (tab.canGoBack()) {
				String previousUrl = tab.history.getPrevUrl();
				PuffinPage page = tab.getPage();
				page.eventBus.post(new BackNavigationEvent());
				page.goToHistoryOffset(-1);
				page.removeRecreateOverlay();
				tab.updateUrl(previousUrl);
				handled = true;
			} else if (this.activeTabIndex > 0) {
				Tab prevTab = this.tabs.get(this.activeTabIndex - 1);
				tab.setActive(false);
				prevTab.setActive(true);
				--this.activeTabIndex;
				handled = true;
			} else if (this.activeTabIndex == 0) {
				this.closeAllTabs();
				handled = true;
			}
		}

		if (!handled) {
			tab = this.homeTab;
			if (tab.canGoBack()) {
				String previousUrl = tab.history.getPrevUrl();
				PuffinPage page = tab.getPage();
				page.eventBus.post(new BackNavigationEvent());
				page.goToHistoryOffset(-1);
				page.removeRecreateOverlay();
				tab.updateUrl(previousUrl);
				handled = true;
			}
		}

		// The toolbar is refreshed only while a stacked tab stays active, because home keeps its
		// chrome hidden.
		if (handled && this.activeTabIndex >= 0) {
			this.refreshToolbar();
		}

	}

	/**
	 * Does nothing when the page already belongs to a tab. Otherwise it wraps the page in a new
	 * tab, pushes it, and deactivates the active tab (or home).
	 */
	public final void addPage(PuffinPage page) {
		Tab tab = null;
		Iterator tabIterator = this.tabs.iterator();

		while(tabIterator.hasNext()) {
			Tab t = (Tab)tabIterator.next();
			if (t.content == page) {
				tab = t;
				break;
			}
		}

		// The parent is the tab that was showing, so it can be deactivated after the new tab is
		// pushed.
		if (tab == null) {
			int tabCount = this.tabs.size();
			Tab parent = this.activeTabIndex >= 0 ? this.tabs.get(this.activeTabIndex) : this.homeTab;
			Tab newTab = new Tab();
			newTab.puffinPage = page;
			newTab.content = page;
			newTab.url = page.url;
			// Pages not in tabMode 2 are marked as desktop mode.
			newTab.desktopMode = page.tabMode != 2;
			page.tab = newTab;
			page.activationListeners.addObserver(newTab);
			newTab.puffinPage.pageListeners.addObserver(newTab);
			if (newTab.puffinPage.nativeIsActive()) {
				newTab.puffinPage.contentView.setBackgroundColor(Color.WHITE);
			}

			boolean wasNewPage = newTab.puffinPage.isNewPage;
			newTab.activity = this.activity;
			newTab.delegate = this;
			newTab.eventBus = AppEventBus.getInstance(this.activity);
			page.pageListeners.addObserver(this);
			newTab.listeners.addObserver(this);
			page.loadingListeners.addObserver(this);
			page.dialogFactory = this.dialogFactory;
			page.downloadListeners.addObserver(this);
			page.fullscreenListeners.addObserver(this);
			page.wakeLockHost = this;
			this.tabs.add(newTab);
			// The new tab goes on top of the stack, whichever tab was active.
			this.activeTabIndex = tabCount;
			parent.setActive(false);
			newTab.setActive(true);
			// The second argument is true only when at least one tab already existed. The first
			// tab pushed has tabCount 0, so it passes false.
			this.mainView.switchToPage(page, tabCount - 1 >= 0);
		}

	}

	/**
	 * Forward is possible when the tab's history allows it or when there is a tab above it in the
	 * stack. From home, any existing tab counts. For example, with 3 tabs and index 1, 3 - 1 > 1
	 * gives true.
	 */
	public final void refreshToolbar() {
		PuffinPage page = this.currentPage();
		if (page != null) {
			boolean canGoBack = this.canGoBack();
			int tabCount = this.tabs.size();
			boolean canGoForward = (this.activeTabIndex >= 0 ? this.tabs.get(this.activeTabIndex).canGoForward() || tabCount - 1 > this.activeTabIndex : this.homeTab.canGoForward() || tabCount > 0);
			this.mainView.updateToolbar(page, canGoBack, canGoForward);
		}

	}

	@Override
	public final void onNewNavigation(PuffinPage page, String url, boolean isRedirect) {
		// On the home page, a redirect or a URL under the start URI keeps the chrome hidden. Any
		// other URL switches to the page when the toolbar is not visible.
		if (page == this.homeTab.content) {
			boolean toolbarVisible = this.mainView.isToolbarVisible();
			if (isRedirect || this.matchesStartUri(url)) {
				this.hideChromeOnHome();
			} else if (!toolbarVisible) {
				this.mainView.switchToPage(page, false);
			}
		}

		this.mainView.mWebView.setEnabled(false);
	}

	@Override
	public final void onPageHidden() {
	}

	/**
	 * When the active tab closes, the one below it becomes active (the new first tab when the first
	 * closed); a tab closing below the active one moves the index down. If no tabs are left, home
	 * is reactivated with index -1.
	 */
	@Override
	public final void onTabClosed(Tab tab) {
		Iterator tabIterator = this.tabs.iterator();

		// The loop breaks as soon as the tab is removed, so the iterator is never advanced after
		// the list has changed.
		while(tabIterator.hasNext()) {
			Tab currentTab = (Tab)tabIterator.next();
			if (currentTab == tab) {
				tab.destroy();
				tab.listeners.clear();
				tab.observers.clear();
				TabResources.Holder.instance.release(tab.id, tab.token);
				int index = this.tabs.indexOf(tab);
				this.tabs.remove(tab);
				if (this.tabs.size() == 0) {
					this.homeTab.setActive(true);
					this.activeTabIndex = -1;
					this.hideChromeOnHome();
				} else if (index < this.activeTabIndex) {
					--this.activeTabIndex;
				} else if (index == this.activeTabIndex) {
					// Closing the active tab activates the one below it. For example, closing
					// index 2 of [A, B, C] activates B at index 1. Closing index 0 gives max(-1,
					// 0) = 0, the tab that moved into the first slot.
					this.activeTabIndex = Math.max(index - 1, 0);
					this.tabs.get(this.activeTabIndex).setActive(true);
					this.refreshToolbar();
				}
				break;
			}
		}

	}

	@Override
	public final void onUrlChanged(PuffinPage page, String url) {
		Tab tab = null;
		Tab t;
		Iterator tabIterator;
		if (this.homeTab.content == page) {
			tab = this.homeTab;
		} else {
			tabIterator = this.tabs.iterator();

			while(tabIterator.hasNext()) {
				t = (Tab)tabIterator.next();
				if (t.content == page) {
					tab = t;
					break;
				}
			}
		}

		// Play Store links and URLs with a scheme the browser does not handle itself.
		if (url.startsWith("https://play.google.com/store") || !(url.startsWith("http://") || url.startsWith("https://") || url.startsWith("fenvoro://") || url.startsWith("about:") || url.startsWith("javascript:") || url.startsWith("data:") || url.startsWith("puffin://") || url.startsWith("puffins://"))) {
			if (!url.equals("puffin://test_crash") && tab != null) {
				ProxyAuthenticator.equalsNonNull(tab.url, url);
			}
		}

		// Only the visible page may write the URL bar, so background tabs don't overwrite it.
		if (this.currentPage() == page) {
			this.mainView.mToolUrlView.setText(url);
		}

	}

	@Override
	public final void onTitleChanged(PuffinPage page, String title) {
		if (this.currentPage() == page) {
			this.mainView.mToolTitleView.setText(title);
		}

	}

	@Override
	public final void onFaviconChanged(String iconUrl) {
	}

	@Override
	public final void onIconLinksSet(IconLink[] icons) {
	}

	@Override
	public final void onScrollStart() {
	}

	@Override
	public final void onScrollUpUnhandled(boolean fromTouch) {
		this.activity.setupActionBar();
		this.mainView.mWebView.setEnabled(fromTouch);
	}

	/**
	 * The page's container is added to the content area only the first time it is shown. Later
	 * calls just raise it above the other pages.
	 */
	public final void showPage(Labeled page) {
		View pageView = ((PuffinPage)page).pageContainer;
		if (pageView.getParent() == null) {
			this.mainView.mWebContentView.addView(pageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}

		this.mainView.mWebContentView.bringChildToFront(pageView);
	}

	/**
	 * Mirrors goBack: any active stacked tab can always go back, because goBack would at least pop
	 * or close the stack. With no active tab, only the home history decides.
	 */
	public final boolean canGoBack() {
		if (this.activeTabIndex >= 0) {
			if (this.tabs.get(this.activeTabIndex).canGoBack()) {
				return true;
			}

			if (this.activeTabIndex > 0) {
				return true;
			}

			if (this.activeTabIndex == 0) {
				return true;
			}
		}

		if (this.homeTab.canGoBack()) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public final void onPageReady() {
	}

	@Override
	public final void onLoadingStateChanged(PuffinPage page, boolean isLoading) {
		// Only the visible page finishing its load stops the refresh indicator and notifies the
		// activity.
		if (this.currentPage() == page && !isLoading) {
			this.mainView.mWebView.setRefreshing(false);
			this.activity.onTabSwitched();
		}

	}

	@Override
	public final void onHistoryUpdated(NavigationHistoryInfo history) {
		this.hideChromeOnHome();
		if (this.activeTabIndex >= 0) {
			this.refreshToolbar();
		}

	}

	/**
	 * With no stacked tabs, the home tab is moved back to the first history entry under the start
	 * URI. For example, a match at entry 0 with current index 3 gives an offset of -3. With
	 * stacked tabs, every tab is destroyed and released, and home is shown and reactivated.
	 */
	public final void closeAllTabs() {
		if (this.tabs.isEmpty()) {
			Tab currentTab = this.currentTab();
			if (currentTab != this.homeTab) {
				this.hideChromeOnHome();
				return;
			}

			int match = -1;
			if (currentTab.puffinPage == null) {
				this.hideChromeOnHome();
				return;
			}

			int i = 0;

			// Find the first history entry that lies under the start URI.
			while(true) {
				if (i >= currentTab.history.mUrl.length) {
					break;
				}

				if (this.matchesStartUri(currentTab.history.mUrl[i])) {
					match = i;
					break;
				}

				++i;
			}

			if (match >= 0) {
				currentTab.puffinPage.goToHistoryOffset(match - currentTab.history.mCurrentIndex);
			}
		} else {
			// Iterates over a copy, so changes to tabs made while destroying a tab don't disturb
			// the loop. The list is cleared only once every tab has been released.
			Iterator tabIterator = (new ArrayList(this.tabs)).iterator();

			while(tabIterator.hasNext()) {
				Tab currentTab = (Tab)tabIterator.next();
				currentTab.destroy();
				currentTab.listeners.clear();
				currentTab.observers.clear();
				TabResources.Holder.instance.release(currentTab.id, currentTab.token);
			}

			this.tabs.clear();
			this.activeTabIndex = -1;
			this.showPage(this.homeTab.content);
			this.homeTab.setActive(true);
		}

		this.hideChromeOnHome();
	}

	@Override
	public final void onScrollEnd() {
	}

	@Override
	public final void onLoadProgress(PuffinPage page, int percent) {
		if (this.mainView.isToolbarVisible()) {
			// The bar is hidden once loading reaches 100.
			this.mainView.mProgressBar.setVisibility(percent == 100 ? View.INVISIBLE : View.VISIBLE);
			this.mainView.mProgressBar.setProgress(percent);
		}

		// Past 20 percent on the home page, the activity is marked as loaded and the splash
		// animation runs.
		if (page == this.homeTab.content && percent > 20) {
			this.activity.homeLoaded = true;
			this.activity.mainView.animateSplash(true, -1, this.activity.splashStyle, true);
		}

	}

	@Override
	public final void onPageShown() {
	}

	@Override
	public final void onFullscreenEnter(int mode) {
		// Mode 3 selects the theater layout built below.
		boolean theaterMode = mode == 3;
		this.activity.getAudioFocusHandler().postWithTag(true, this.activity, "fullscreen");
		// The home page never shows the toolbar, so the bars are hidden only while a stacked tab
		// is active.
		if (this.activity.controller.activeTabIndex >= 0) {
			SingleTabMainView activityView = this.activity.mainView;
			// The toolbar and progress bar are hidden only when a stacked tab is showing.
			activityView.mToolBar.setVisibility(View.GONE);
			activityView.mProgressBar.setVisibility(View.GONE);
		}

		FlashTheaterDelegate flashTheater = this.activity.flashTheaterDelegate;
		if (flashTheater != null) {
			View theaterButton = flashTheater.mainView.flashTheaterButton;
			if (theaterButton != null) {
				theaterButton.setVisibility(View.INVISIBLE);
			}

			if (theaterMode) {
				FlashTheaterSingleTabMainView theaterView = flashTheater.mainView;
				theaterView.flashTheaterView = new FlashTheaterViewContainer(theaterView.activity, null);
				theaterView.flashTheaterView.setDelegate(theaterView.delegate);
				theaterView.mWebContentView.addView(theaterView.flashTheaterView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				theaterView.flashTheaterView.bringToFront();
				View hint = theaterView.hintView;
				if (hint != null) {
					hint.setVisibility(View.INVISIBLE);
				}

				View overlay = theaterView.overlayButton;
				if (overlay != null) {
					overlay.setVisibility(View.INVISIBLE);
				}
			}
		}

		// Hide the system UI again after a short delay.
		if (!this.activity.keyboardWatcher.keyboardVisible) {
			this.activity.handler.removeCallbacks(this.activity.systemUiUpdater);
			this.activity.handler.postDelayed(this.activity.systemUiUpdater, 2000L);
		}
	}

	@Override
	public final void onFullscreenExit() {
		// Phones have their orientation restored and unlocked. Tablets are left unchanged.
		if (!LemonUtilities.isTablet()) {
			this.activity.restoreOrientation();
			this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}

		this.activity.getAudioFocusHandler().postWithTag(false, this.activity, "fullscreen");
		View decorView = this.activity.getWindow().getDecorView();
		// Clear the fullscreen and immersive system UI flags.
		decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
				& ~(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE));
		// The toolbar comes back only for stacked tabs, matching what onFullscreenEnter hid.
		if (this.activity.controller.activeTabIndex >= 0) {
			this.activity.mainView.mToolBar.setVisibility(View.VISIBLE);
		}

		FlashTheaterDelegate flashTheater = this.activity.flashTheaterDelegate;
		if (flashTheater != null) {
			FlashTheaterSingleTabMainView theaterView = flashTheater.mainView;
			FlashTheaterViewContainer container = theaterView.flashTheaterView;
			// The theater container exists only if the page entered fullscreen in mode 3. It is
			// removed and cleared so the next theater entry builds a fresh one.
			if (container != null) {
				theaterView.mWebContentView.removeView(container);
				theaterView.flashTheaterView = null;
				theaterView.refreshViews();
				if (theaterView.isInFlashTheater()) {
					View overlay = theaterView.overlayButton;
					if (overlay != null) {
						overlay.setVisibility(View.VISIBLE);
						theaterView.overlayButton.bringToFront();
					}
				}
			}

			FlashTheaterSingleTabMainView currentTheaterView = flashTheater.mainView;
			View theaterButton = currentTheaterView.flashTheaterButton;
			if (theaterButton != null) {
				theaterButton.setVisibility(View.VISIBLE);
				currentTheaterView.flashTheaterButton.bringToFront();
			}
		}
	}

	/**
	 * Returns null when the current tab's content is not a PuffinPage. Callers then skip their
	 * updates.
	 */
	public final PuffinPage currentPage() {
		Labeled page = this.currentTab().content;
		return page != null && page instanceof PuffinPage ? (PuffinPage)page : null;
	}

	@Override
	public final void onUnknownScheme(PuffinPage page, String url) {
		this.activity.openExternalUrl(page, url);
	}

	public final Tab currentTab() {
		return this.activeTabIndex < 0 ? this.homeTab : this.tabs.get(this.activeTabIndex);
	}

	@Override
	public final void onAttached(PuffinPage page) {
		FlashTheaterDelegate flashTheater = this.activity.flashTheaterDelegate;
		if (flashTheater != null) {
			// The theater button is enabled only when esfiv returns a non-zero value for the
			// attached page.
			long elementId = page.esfiv(new Rect());
			FlashTheaterSingleTabMainView theaterView = flashTheater.mainView;
			boolean enabled = elementId != 0L;
			FlashTheaterButtonView theaterButton = theaterView.flashTheaterButton;
			if (theaterButton != null) {
				theaterButton.setFlashTheaterBtnEnabled(enabled);
			}
		}
	}

	/**
	 * Applies only while the home page is showing a URL under the start URI. Any running animation
	 * on animationContainer is cancelled first, so it cannot show the container again after it is
	 * hidden.
	 */
	public final void hideChromeOnHome() {
		Tab activeTab = this.currentTab();
		if (activeTab.puffinPage == this.homeTab.content && this.matchesStartUri(activeTab.url)) {
			if (this.mainView.animationContainer != null && this.mainView.animationContainer.getAnimation() != null) {
				this.mainView.animationContainer.getAnimation().cancel();
				this.mainView.animationContainer.clearAnimation();
				this.mainView.animationContainer.setVisibility(View.GONE);
			}

			this.mainView.mToolBar.setVisibility(View.GONE);
			this.mainView.mProgressBar.setVisibility(View.GONE);
		}

	}

	public final void openPage(PuffinPage page, String url) {
		this.activity.getAudioFocusHandler().postWithTag(false, page, url);
	}

	@Override
	public final void onDownloadPrompt(PuffinPage page, String url, String userAgent, String contentDisposition, String mimetype, String tempPath, String tempName, long tempSize, String tempJson, int useExisting) {
		DownloadController downloadController = AppContainer.downloadController;
		// pageId is filled in from gpid only on first use, while it still holds -1.
		if (page.pageId == -1) {
			page.pageId = page.gpid();
		}

		String pageId = Integer.toString(page.pageId);
		boolean incognito = page.incognito;
		DownloadInfo downloadInfo = new DownloadInfo(url, pageId, userAgent, contentDisposition, mimetype, tempPath, tempName, tempSize, tempJson, useExisting, incognito);
		((Marker.DefaultMarker)LemonUtilities.getDelegate()).getClass();
		// A cloud provider waiting under this user agent is used for one download only. It is
		// removed from the pending map and attached to this download before the confirmation
		// dialog is shown.
		DownloadInfo.CloudProvider provider = downloadController.pendingProviders.getOrDefault(userAgent, null);
		if (provider != null) {
			downloadController.pendingProviders.remove(userAgent);
			downloadInfo.cloudProvider = provider;
		}

		String displayName = downloadInfo.displayName;
		DownloadConfirmListener dialogListener = new DownloadConfirmListener(downloadController, downloadInfo, page, activity);
		(new DialogBuilder(activity, displayName, dialogListener)).show();
	}
}
