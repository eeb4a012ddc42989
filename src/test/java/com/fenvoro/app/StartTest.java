package com.fenvoro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fenvoro.lemonade.BrowserClient;
import com.fenvoro.tab.Tab;

import java.io.File;
import java.nio.file.Files;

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
        File page = folder.newFile("page.html");
        Files.write(page.toPath(), "<html><head><title>Start Page</title></head></html>".getBytes("UTF-8"));
        String url = page.toURI().toString();

        BrowserActivity activity = (BrowserActivity) Host.launch(Host.launchIntent(url)).get();
        Host.runUntilLoaded(activity);

        Tab home = activity.controller.homeTab;
        assertEquals(home, activity.controller.currentTab());
        assertEquals(url, home.puffinPage.url);
        assertEquals("Start Page", home.puffinPage.title);
        assertEquals(2, BrowserClient.sInstance.gcs());
        assertNull(activity.splash);
    }
}
