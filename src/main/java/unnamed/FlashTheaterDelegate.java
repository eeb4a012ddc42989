package unnamed;

import com.fenvoro.flashtheater.FlashTheaterViewContainer;
import com.fenvoro.gamepad.GamepadView;
import com.fenvoro.lemonade.PuffinPage;

import org.greenrobot.eventbus.Subscribe;

/**
 * Theater mode of a single-tab activity: joins the theater overlay and its more-menu, the mouse
 * pad and the gamepad of mainView to the current page. eventBus is the activity's event bus.
 */
public class FlashTheaterDelegate extends MousePadCallback implements GamepadView.Delegate, FlashTheaterViewContainer.Delegate {

    public final PuffinPage currentPage() {
        // mainView must be set first; the result is null when there is no page, and every caller
        // checks for that.
        return mainView.activity.controller.currentPage();
    }

    // A d-pad press is a key down (type 1), its release a key up (type 3).
    @Override
    public void onGamepadKey(int keyCode, boolean pressed) {
        PuffinPage page = currentPage();
        if (page != null) {
            // Only the key code is sent, with no modifiers and no text.
            page.sendKeyboardEvent(pressed ? 1 : 3, keyCode, 0, "");
        }
    }

    public void showKeyboard() {
        PuffinPage page = currentPage();
        if (page != null) {
            page.toggleKeyboard();
        }
    }

    public void toggleGamepad() {
        if (mainView.hasGamepad()) {
            mainView.removeGamepadView();
        } else {
            mainView.addGamepadView();
        }
    }

    public void exitTheater() {
        PuffinPage page = currentPage();
        if (page != null) {
            page.exf();
        }
    }

    @Subscribe
    public void onEvent(MouseModeEvent event) {
        // The pad view is created the first time the mode turns on; after that it is shown again
        // rather than rebuilt.
        if (!event.active) {
            mainView.hideMousePad();
        } else if (mainView.mousePadView == null) {
            mainView.addMousePadView();
        } else {
            mainView.showMousePadView();
        }
    }
}
