package unnamed;

import android.graphics.Rect;
import android.view.View;

import com.fenvoro.lemonade.PuffinPage;
import com.fenvoro.singletab.FlashTheaterSingleTabMainView;

/**
 * When the web content changes size, enables the flash theater button only while a Flash element
 * is in view of the current page.
 */
public final class WebContentLayoutChangeListener implements View.OnLayoutChangeListener {
    public final FlashTheaterSingleTabMainView mainView;

    public WebContentLayoutChangeListener(FlashTheaterSingleTabMainView mainView) {
        this.mainView = mainView;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only size changes count. A move with the same width and height returns early.
        if (right - left == oldRight - oldLeft && bottom - top == oldBottom - oldTop) {
            return;
        }
        PuffinPage page = mainView.activity.controller.currentPage();
        // With no current page or no theater button, nothing changes.
        if (page != null && mainView.flashTheaterButton != null) {
            // Any non-zero result enables the button. The Rect is not read afterwards.
            mainView.flashTheaterButton.setFlashTheaterBtnEnabled(page.esfiv(new Rect()) != 0L);
        }
    }
}
