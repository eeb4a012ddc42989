/*
 * Launches the browser on a temporary page and checks the result. The home tab must be the current
 * tab and must hold the page's URL and the title taken from its HTML. The client's gcs() must
 * return 2, and no splash may remain.
 */
package com.fenvoro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fenvoro.lemonade.BrowserClient;
import com.fenvoro.tab.Tab;


import host.Host;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void launchLoadsTheUrlIntoTheHomeTab() throws Exception {
        String url = Host.page(folder.newFile("page.html"), "<html><head><title>Start Page</title></head></html>");

        // launchLoaded returns only after the page has loaded, so the title is already parsed.
        BrowserActivity activity = (BrowserActivity) Host.launchLoaded(url);

        Tab home = activity.controller.homeTab;
        assertEquals(home, activity.controller.currentTab());
        assertEquals(url, home.puffinPage.url);
        assertEquals("Start Page", home.puffinPage.title);
        assertEquals(2, BrowserClient.sInstance.gcs());
        assertNull(activity.splash);
    }
}
