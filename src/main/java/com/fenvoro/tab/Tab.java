/*
 * Wraps one PuffinPage for a single-tab host. createPage builds the page with the tab's delegate
 * as its TabStackController and subscribes the tab to the page's activation and page listener
 * lists. From then on, the page's callbacks keep url and history current. loadUrl either builds a
 * new page when none exists or navigates the existing one. destroy unsubscribes and detaches the
 * page and clears the references, so a later loadUrl starts fresh. canGoBack and canGoForward read
 * only the last history the page reported.
 */
package com.fenvoro.tab;

import android.app.Activity;

import com.fenvoro.lemonade.IconLink;
import com.fenvoro.lemonade.Labeled;
import com.fenvoro.lemonade.NavigationHistoryInfo;
import com.fenvoro.lemonade.PuffinPage;
import com.fenvoro.singletab.TabStackController;

import org.chromium.base.ObserverList;

import unnamed.AppEventBus;

/**
 * One browser tab: the page it shows, its URL and its back/forward history as the page last
 * reported it.
 */
public final class Tab implements Labeled.Callback, PuffinPage.ActivationListener, PuffinPage.PageListener {
    /**
     * This counter is shared by all tabs. Ids start at 1, because each new tab pre-increments it
     * from 0.
     */
    private static int nextId;

    public interface Delegate {
        void onTabClosed(Tab tab);

        void onPageHidden();

        void onPageShown();

        void onPageReady();
    }

    public final int id = ++nextId;
    public long token;
    public String url;
    public String lastUrl;
    public Activity activity;
    public Delegate delegate;
    public AppEventBus eventBus;
    public Labeled content;
    public PuffinPage puffinPage;
    public NavigationHistoryInfo history;
    public boolean desktopMode;
    public final ObserverList<Delegate> listeners = new ObserverList<>();
    public final ObserverList<Object> observers = new ObserverList<>();

    /** Creates the tab's page at url on the host this tab's delegate is. */
    public final void createPage(String url) {
        this.url = url;
        // activity and delegate must be set before this call, and delegate must be a
        // TabStackController, or the cast throws.
        PuffinPage page = new PuffinPage(new PuffinPage.PageParams(activity, (TabStackController) delegate, -1, true, false),
                url, true, null);
        puffinPage = page;
        // content and puffinPage refer to the same page, and destroy clears both.
        content = page;
        page.tab = this;
        page.activationListeners.addObserver(this);
        // These subscriptions let onUrlChanged and onHistoryUpdated keep url and history current.
        // destroy removes both.
        page.pageListeners.addObserver(this);
    }

    public final PuffinPage getPage() {
        return puffinPage;
    }

    /** A tab whose page is gone gets a new page at url. */
    public final void loadUrl(String url) {
        if (puffinPage == null) {
            createPage(url);
            // A newly created page is activated at once. An existing page keeps its active state
            // and only navigates.
            puffinPage.setActive(true);
            return;
        }
        this.url = url;
        puffinPage.navigateTo(url);
    }

    public final void updateUrl(String url) {
        this.url = url;
    }

    public final void setActive(boolean active) {
        if (puffinPage != null) {
            puffinPage.setActive(active);
        }
    }

    public final boolean canGoBack() {
        // Going back needs an entry before the current one. For example, mCurrentIndex 1 gives
        // true and 0 gives false.
        return history != null && history.mCurrentIndex > 0;
    }

    public final boolean canGoForward() {
        // Going forward needs an entry after the current one. With 3 URLs the last index is 2, so
        // mCurrentIndex 2 gives false and 1 gives true. A null history, before any report or after
        // destroy, disables both directions.
        return history != null && history.mCurrentIndex < history.mUrl.length - 1;
    }

    /** Lets go of the page and its history: it stops reporting to this tab and leaves the shared content view. */
    public final void destroy() {
        PuffinPage page = puffinPage;
        if (page != null) {
            page.activationListeners.removeObserver(this);
            page.pageListeners.removeObserver(this);
            // A page that is already destroyed is not deactivated or removed again; only its
            // listeners are dropped.
            if (!page.isPageDestroyed()) {
                page.setActive(false);
                page.contentView.removePage(page);
            }
        }
        // Clearing the page lets a later loadUrl build a new one through createPage.
        puffinPage = null;
        content = null;
        history = null;
    }

    @Override
    public final void onWillClose() {
        // delegate must be non-null by the time the page closes.
        delegate.onTabClosed(this);
    }

    @Override
    public final void onWillDeactivate() {
    }

    /** Opens url in a new tab above this one. */
    @Override
    public final void onTextSelected(String url) {
        TabStackController host = (TabStackController) delegate;
        // The new page takes the current page's incognito flag, so puffinPage must be non-null
        // when this callback arrives.
        host.addPage(new PuffinPage(new PuffinPage.PageParams(activity, host, -1, true, puffinPage.incognito), url, true, null));
    }

    @Override
    public final void onActivated() {
    }

    @Override
    public final void onNewNavigation(PuffinPage page, String url, boolean isInPage) {
    }

    @Override
    public final void onUrlChanged(PuffinPage page, String url) {
        // This keeps url in step with navigations the page makes on its own, not only those
        // started by loadUrl.
        this.url = url;
    }

    @Override
    public final void onHistoryUpdated(NavigationHistoryInfo navigationHistory) {
        history = navigationHistory;
    }

    @Override
    public final void onIconLinksSet(IconLink[] links) {
    }

    @Override
    public final void onFaviconChanged(String faviconUrl) {
    }

    @Override
    public final void onTitleChanged(PuffinPage page, String title) {
    }
}
