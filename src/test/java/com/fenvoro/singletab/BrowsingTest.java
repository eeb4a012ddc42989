/*
 * Robolectric tests for the single-tab activity: a home tab plus a stack of windows the page
 * opens, shown under a toolbar, and how back, toolbar, menu, intents, configuration changes and
 * web messages act on them. setUp launches the activity on a Home page and waits until it loads;
 * page() writes each page to a temporary file and returns its URL. After each step tests advance
 * the main looper with run() so posted work and timers run, then check the controller's tabs and
 * current page, the main view's toolbar and the entries in Engine.calls.
 */
package com.fenvoro.singletab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.fenvoro.lemonade.BrowserClient;
import com.fenvoro.lemonade.PuffinPage;
import com.fenvoro.lemonade.webapp.WebappManifestManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import engine.Engine;
import engine.ShadowPuffinPage;
import host.Host;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BrowsingTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private SingleTabActivity activity;
    private String home;

    private String page(String title) throws Exception {
        // Spaces become underscores in the file name, so the Popup page ends in Popup.html as one
        // test checks.
        return Host.page(folder.newFile(title.replace(' ', '_') + ".html"),
                "<html><head><title>" + title + "</title></head></html>");
    }

    private void run(long millis) {
        // Advances the main looper's clock by millis, running each task due in that span, delayed
        // ones included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Before
    public void launch() throws Exception {
        home = page("Home");
        // Waits for the activity itself, then for its page to load, before any test begins.
        activity = (SingleTabActivity) Host.launch(Host.launchIntent(home)).get();
        Host.runUntilLoaded(activity);
    }

    /** The engine opens a window from the home page: it becomes a stacked tab, toolbar shown. */
    private PuffinPage openWindow(String url) {
        // The window is opened from the home tab's page; one second of running lets it become the
        // current tab and show the toolbar.
        PuffinPage page = ShadowPuffinPage.openWindow(BrowserClient.sInstance, activity.controller.homeTab.puffinPage, url);
        run(1000);
        return page;
    }

    @Test
    public void loadShowsUrlAndTitleOfTheVisiblePageInTheToolbar() throws Exception {
        String popup = page("Popup");
        openWindow(popup);
        SingleTabMainView view = activity.mainView;
        assertEquals(View.VISIBLE, view.mToolBar.getVisibility());
        assertEquals(popup, view.mToolUrlView.getText().toString());
        assertEquals("Popup", view.mToolTitleView.getText().toString());
        // Once the popup has loaded the progress bar is no longer visible.
        assertTrue(view.mProgressBar.getVisibility() != View.VISIBLE);

        String next = page("Next");
        // A new VIEW intent loads in the visible page and the toolbar title follows.
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(next)));
        run(1000);
        assertEquals(next, activity.controller.currentPage().url);
        assertEquals("Next", view.mToolTitleView.getText().toString());
    }

    @Test
    public void backLeavesFullscreenThenHistoryThenStackThenFinishes() throws Exception {
        String second = page("Second");
        activity.controller.homeTab.loadUrl(second);
        run(1000);
        PuffinPage popup = openWindow(page("Popup"));

        popup.onBrowserPageDidEnterFullscreen(1, false);
        // The first back press only leaves fullscreen; the popup stays current.
        activity.onBackPressed();
        run(100);
        assertFalse(popup.fullscreen);
        assertEquals(popup, activity.controller.currentPage());

        activity.onBackPressed();
        run(1000);
        // -1: no stacked tab is active, and the home tab shows its latest page, Second.
        assertEquals(-1, activity.controller.activeTabIndex);
        assertEquals(second, activity.controller.currentPage().url);

        activity.onBackPressed();
        run(1000);
        // Back then goes through the home tab's history to Home without finishing.
        assertEquals(home, activity.controller.currentPage().url);
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // With no fullscreen, history or stack left, back finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void toolbarButtonsGoBackForwardAndClose() throws Exception {
        openWindow(page("Popup"));
        String second = page("Second");
        activity.controller.currentTab().loadUrl(second);
        run(1000);
        SingleTabMainView view = activity.mainView;

        // Back and forward move through the current tab's history between Popup and Second.
        view.mToolNavBackButton.performClick();
        run(1000);
        assertTrue(activity.controller.currentPage().url.endsWith("Popup.html"));
        view.mToolNavFwdButton.performClick();
        run(1000);
        assertEquals(second, activity.controller.currentPage().url);

        activity.findViewById(com.fenvoro.puffinChatGPT.R.id.close_button).performClick();
        run(1000);
        assertEquals(activity.controller.homeTab, activity.controller.currentTab());
        // Close returns to the home tab and hides the toolbar there.
        assertEquals(View.GONE, view.mToolBar.getVisibility());
    }

    @Test
    public void pullToRefreshReloadsAndStopsWhenLoaded() {
        activity.mainView.mWebView.setRefreshing(true);
        // The refresh listener records an e() call; the spinner turned on by hand is off again
        // after 1 s of running.
        new unnamed.PageRefreshListener(activity).onRefresh();
        assertTrue(Engine.calls.contains("e()"));
        run(1000);
        assertFalse(activity.mainView.mWebView.isRefreshing());
    }

    @Test
    public void windowOpenedAndClosedByThePage() throws Exception {
        String first = page("Popup");
        PuffinPage popup = openWindow(first);
        PuffinPage second = openWindow(page("Second"));
        PuffinPage third = openWindow(page("Third"));
        // Each opened window is another tab; the newest is on top and current.
        assertEquals(3, activity.controller.tabs.size());
        assertEquals(third, activity.controller.currentPage());

        // The top window closes: the one below it shows.
        ShadowPuffinPage.close(BrowserClient.sInstance, third);
        run(1000);
        assertEquals(second, activity.controller.currentPage());
        assertEquals("Second", activity.mainView.mToolTitleView.getText().toString());

        // Back to the first window, which opens another: the new one goes on top and shows.
        activity.onBackPressed();
        run(1000);
        assertEquals(first, activity.mainView.mToolUrlView.getText().toString());
        PuffinPage next = openWindow(page("Next"));
        assertEquals(next, activity.controller.currentPage());
        // The newest window is active; the first one below it is not.
        assertFalse(popup.active);
        assertTrue(next.active);

        // A window below the shown one closes: the shown one stays.
        ShadowPuffinPage.close(BrowserClient.sInstance, popup);
        run(1000);
        assertEquals(next, activity.controller.currentPage());
        assertFalse(second.active);
        // The closed window's page is destroyed, and Second, also below, stays inactive.
        assertTrue(popup.isPageDestroyed());

        ShadowPuffinPage.close(BrowserClient.sInstance, next);
        ShadowPuffinPage.close(BrowserClient.sInstance, second);
        run(1000);
        // With every window closed the stack is empty and the home tab shows.
        assertEquals(0, activity.controller.tabs.size());
        assertEquals(activity.controller.homeTab, activity.controller.currentTab());
    }

    @Test
    public void fullscreenHidesToolbarKeepsScreenOnAndGoesImmersive() throws Exception {
        PuffinPage popup = openWindow(page("Popup"));
        popup.onBrowserPageDidEnterFullscreen(1, false);
        // Fullscreen hides the toolbar, sets FLAG_KEEP_SCREEN_ON and the fullscreen system UI
        // flag; the checks wait 2.5 s of looper time.
        run(2500);
        assertEquals(View.GONE, activity.mainView.mToolBar.getVisibility());
        assertTrue((activity.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);

        popup.onBrowserPageDidExitFullscreen();
        run(100);
        assertEquals(View.VISIBLE, activity.mainView.mToolBar.getVisibility());
        // Leaving fullscreen shows the toolbar and clears the screen-on flag within 100 ms.
        assertTrue((activity.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) == 0);
    }

    @Test
    public void menuOpensCopiesAndOffersBrowserByPackageName() throws Exception {
        openWindow(page("Popup"));
        activity.mainView.mToolMenuButton.performClick();
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        android.widget.ListView list = popup.getContentView().findViewById(com.fenvoro.puffinChatGPT.R.id.menu_list);
        // The popup menu lists three items here; index 2 copies the current tab's URL and closes
        // the menu.
        assertEquals(3, list.getAdapter().getCount());

        list.performItemClick(list, 2, 2);
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                activity.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals(activity.controller.currentTab().url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertFalse(popup.isShowing());

        // No app has the Puffin browser's activity, so starting it fails as on a device.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.mainView.menuItems.get(0).second.run();
        assertEquals(activity.getString(com.fenvoro.puffinChatGPT.R.string.puffin_not_installed),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        // A "puffinPlus" build does not offer to open the page in another browser.
        com.fenvoro.lemonade.LemonUtilities.appContext = new android.content.ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageName() {
                return "com.fenvoro.puffinPlus";
            }
        };
        // appContext is static, so the activity built here sees the package com.fenvoro.puffinPlus
        // and builds a menu of two items instead of three.
        SingleTabActivity plus = (SingleTabActivity) org.robolectric.Robolectric.buildActivity(
                com.fenvoro.app.LemonActivity.class, Host.launchIntent(home)).setup().get();
        assertEquals(2, plus.mainView.menuItems.size());
    }

    @Test
    public void unknownSchemesFallBackToTheGivenUrlOnlyWhenNoAppHandlesThem() throws Exception {
        android.content.ComponentName handler = new android.content.ComponentName("com.example.app", "com.example.app.Main");
        // Registers an app whose filter takes BROWSABLE VIEW intents for the example scheme, so
        // such links resolve to it.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(handler);
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("example");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(handler, filter);
        PuffinPage page = activity.controller.currentPage();
        String fallback = page("Fallback");
        Engine.calls.clear();

        // The fallback URL is percent-encoded so its own characters cannot end the
        // S.browser_fallback_url field early; this intent resolves to the app, so b(fallback) is
        // not recorded.
        page.onBrowserPageLoadUnknownSchemeNativeCallback("intent://x#Intent;scheme=example;S.browser_fallback_url="
                + Uri.encode(fallback) + ";end");
        assertFalse(Engine.calls.contains("b(" + fallback + ")"));

        // Scheme none in package com.none matches no app, so b(fallback) is recorded.
        page.onBrowserPageLoadUnknownSchemeNativeCallback("intent://x#Intent;scheme=none;package=com.none;S.browser_fallback_url="
                + Uri.encode(fallback) + ";end");
        assertTrue(Engine.calls.contains("b(" + fallback + ")"));
    }

    @Test
    public void showTabForwardsTheIntentToTheActivityOwningThePage() throws Exception {
        String next = page("Next");
        Intent show = new Intent(activity.getPackageName() + ".SHOW_TAB", Uri.parse(next));
        show.setClassName(activity, "com.fenvoro.app.DispatcherActivity");
        // routingId names the page by its gri() value; the dispatcher uses it to reach the
        // activity that owns that page.
        show.putExtra("routingId", activity.controller.currentPage().gri());
        android.app.Activity dispatcher = org.robolectric.Robolectric.buildActivity(com.fenvoro.app.DispatcherActivity.class, show).create().get();
        run(1000);
        // The dispatcher finishes and the owning activity's current page is now Next.
        assertTrue(dispatcher.isFinishing());
        assertEquals(next, activity.controller.currentPage().url);
    }

    @Test
    public void rotationNightModeAndSuspendReachTheClient() throws Exception {
        Engine.calls.clear();
        // Rotation 90 is expected as sdo(-90); night mode sets the client's nightMode setting and
        // records c().
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(android.view.Surface.ROTATION_90);
        RuntimeEnvironment.setQualifiers("+night");
        activity.onConfigurationChanged(activity.getResources().getConfiguration());
        assertTrue(Engine.calls.contains("sdo(-90)"));
        assertTrue(BrowserClient.sInstance.settings.nightMode);
        assertTrue(Engine.calls.contains("c()"));

        // A second activity on the same home page; both are stopped below.
        org.robolectric.android.controller.ActivityController<?> controller = org.robolectric.Robolectric.buildActivity(
                com.fenvoro.app.LemonActivity.class, Host.launchIntent(home)).setup();
        Engine.calls.clear();
        activity.onStop();
        controller.pause().stop();
        // No sc() after 9 s with both stopped, but one by 11 s, so its delay falls in between.
        run(9000);
        assertFalse(Engine.calls.contains("sc()"));
        run(2000);
        assertTrue(Engine.calls.contains("sc()"));
        controller.start();
        run(100);
        // Starting one activity again records rc() within 100 ms.
        assertTrue(Engine.calls.contains("rc()"));
    }

    @Test
    public void webMessagesLeaveFullscreenAndToggleTheKeyboardOverlay() throws Exception {
        PuffinPage page = openWindow(page("Popup"));
        page.onBrowserPageDidEnterFullscreen(1, false);
        // The LeaveTheaterMode message leaves fullscreen: exf() is recorded and the toolbar shows
        // again.
        BrowserClient.sInstance.onReceiveWebNotification("LeaveTheaterMode");
        run(100);
        assertTrue(Engine.calls.contains("exf()"));
        assertEquals(View.VISIBLE, activity.mainView.mToolBar.getVisibility());

        BrowserClient.sInstance.onReceiveWebNotification("ShowKeyboard");
        run(100);
        // ShowKeyboard sets the page container's current input and HideKeyboard clears it.
        assertTrue(page.pageContainer.currentInput != null);
        BrowserClient.sInstance.onReceiveWebNotification("HideKeyboard");
        run(100);
        assertTrue(page.pageContainer.currentInput == null);
    }

    @Test
    public void webAppManifestOfThePageReachesTheCaller() throws Exception {
        List<Object> heard = new ArrayList<>();
        WebappManifestManager manager = new WebappManifestManager(new WebappManifestManager.Observer() {
            @Override
            public void onManifestEmpty() {
                heard.add("empty");
            }

            @Override
            public void onManifest(String name, String shortName, Uri startUrl, int display, int orientation,
                                   WebappManifestManager.ImageResource[] icons, Uri scope, Integer themeColor,
                                   Integer backgroundColor, Uri manifestUrl) {
                heard.addAll(Arrays.asList(name, startUrl.toString(), display, icons[0].getSize(0).width,
                        icons[0].flags[0], themeColor, backgroundColor, manifestUrl.toString()));
            }
        });
        manager.requestManifest(activity.controller.homeTab.puffinPage);
        run(100);
        // A page without a manifest link reaches onManifestEmpty and nothing else.
        assertEquals(Arrays.asList("empty"), heard);

        heard.clear();
        String manifest = Host.page(folder.newFile("app.webmanifest"), "{\"name\": \"Notes\", \"start_url\": \"notes/\","
                + " \"display\": \"standalone\", \"theme_color\": \"#336699\","
                + " \"icons\": [{\"src\": \"icon.png\", \"sizes\": \"192x192\", \"purpose\": \"maskable\"}]}");
        String app = Host.page(folder.newFile("app.html"), "<html><head><title>App</title>"
                + "<link rel=\"manifest\" href=\"app.webmanifest\"></head></html>");
        activity.controller.homeTab.loadUrl(app);
        run(1000);
        manager.requestManifest(activity.controller.homeTab.puffinPage);
        run(100);
        // Expected: start_url notes/ resolved against the manifest's URL, display standalone as 3,
        // icon size 192, purpose maskable as flag 2, #336699 with opaque alpha as 0xFF336699, no
        // background color so null, then the manifest's URL.
        assertEquals(Arrays.asList("Notes", manifest.replace("app.webmanifest", "notes/"), 3, 192, 2, 0xFF336699, null, manifest), heard);
        manager.destroy();
    }
}
