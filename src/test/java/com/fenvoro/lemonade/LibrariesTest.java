/*
 * Launches a single-tab activity on a tiny HTML page before each test, then calls engine callbacks
 * on it directly. One test hands the page a screenshot and waits on the main looper until the
 * tab's cropped thumbnail appears in TabResources. The other asks the browser client to answer the
 * IsGooglePlayServicesAvailable web message and checks the JSON it returns.
 */
package com.fenvoro.lemonade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.fenvoro.singletab.SingleTabActivity;
import com.fenvoro.tab.Tab;


import host.Host;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import unnamed.TabResources;

@RunWith(RobolectricTestRunner.class)
public class LibrariesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private SingleTabActivity activity;

    @Before
    public void launch() throws Exception {
        // The page is written into the temporary folder, and the cast expects the host helper to
        // have started a SingleTabActivity.
        activity = (SingleTabActivity) Host.launchLoaded(Host.page(folder.newFile("page.html"),
                "<html><head><title>Page</title></head></html>"));
    }

    /** The engine's screenshot is cropped to the square at its top-left and kept as the tab's thumbnail. */
    @Test
    public void screenshotBecomesTheTabsThumbnail() throws Exception {
        Tab tab = activity.controller.currentTab();
        // The bitmap is 40 wide and 100 tall: the top 40×40 is red and the rest blue. So a red
        // pixel at (39, 39) in a 40×40 thumbnail shows the crop took the top square, whose side is
        // the width.
        Bitmap screenshot = Bitmap.createBitmap(40, 100, Bitmap.Config.ARGB_8888);
        screenshot.eraseColor(Color.BLUE);
        for (int y = 0; y < 40; y++) {
            for (int x = 0; x < 40; x++) {
                screenshot.setPixel(x, y, Color.RED);
            }
        }
        // The callback is called by name through reflection, with Bitmap as the declared parameter
        // type, as the engine would call it.
        ReflectionHelpers.callInstanceMethod(tab.puffinPage, "onFinishTakeScreenshotNativeCallback",
                ReflectionHelpers.ClassParameter.from(Bitmap.class, screenshot));
        Bitmap thumbnail = null;
        // Up to 100 rounds of 20 ms, about 2 s, idling the main looper each time until a thumbnail
        // is stored under the tab's id.
        for (int i = 0; i < 100 && thumbnail == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            thumbnail = TabResources.Holder.instance.thumbnails.get(tab.id);
        }
        assertEquals(40, thumbnail.getWidth());
        assertEquals(40, thumbnail.getHeight());
        assertEquals(Color.RED, thumbnail.getPixel(39, 39));
        // After cropping, the full screenshot has been recycled and the page's screenshotId reset
        // to -1.
        assertTrue(screenshot.isRecycled());
        assertEquals(-1, tab.puffinPage.screenshotId);
    }

    /** Without the Play Store on the device (9: service invalid) the page is told so, as an error the user can resolve. */
    @Test
    public void playServicesReportedNotAvailable() {
        assertEquals("{\"resultCode\":9,\"isUserResolvableError\":true}",
                BrowserClient.sInstance.onReceiveWebMessageNativeCallback("IsGooglePlayServicesAvailable"));
    }
}
