// The start command's launcher, the host's part and no more: Robolectric (this app's host here)
// creates the manifest's launcher activity from its launch intent, optionally with a URL as the
// intent's data (-Durl=...), runs the main looper until the first page has loaded, prints the
// tab's URL, title and the connection state, and draws the window into target/screen.png.
package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.fenvoro.lemonade.BrowserClient;
import com.fenvoro.singletab.SingleTabActivity;
import com.fenvoro.tab.Tab;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        SingleTabActivity activity = (SingleTabActivity) Host.launch(Host.launchIntent(System.getProperty("url"))).get();
        Host.runUntilLoaded(activity);

        Tab tab = activity.controller.currentTab();
        System.out.println("URL: " + tab.puffinPage.url);
        System.out.println("Title: " + tab.puffinPage.title);
        System.out.println("Connection state: " + BrowserClient.sInstance.gcs());

        View window = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen.png");
    }
}
