package unnamed;

import com.fenvoro.lemonade.PuffinPage;
import com.fenvoro.mousepad.MousePadView;
import com.fenvoro.singletab.FlashTheaterSingleTabMainView;

/**
 * Takes the mouse pad's cursor actions to the current page of the theater main view. Bounds are
 * the cursor's screen position (0, 1) and its position within the pad view (2, 3).
 */
public abstract class MousePadCallback implements MousePadView.PadCallback {
    /**
     * Both must be set before the pad calls in; mainView is used without a null check.
     */
    public FlashTheaterSingleTabMainView mainView;
    public AppEventBus eventBus;

    @Override
    public void onMouseAction(int action, int[] bounds) {
        // With no current page the action is dropped; bounds needs at least four entries.
        PuffinPage page = mainView.activity.controller.currentPage();
        if (page != null) {
            page.handleMouseAction(action, bounds[0], bounds[1], bounds[2], bounds[3], 0);
        }
    }

    @Override
    public void onMouseWheel(int action, int[] bounds, float deltaX, float deltaY) {
        PuffinPage page = mainView.activity.controller.currentPage();
        if (page != null) {
            page.handleMouseGesture(action, bounds[0], bounds[1], bounds[2], bounds[3], deltaX, deltaY, 0);
        }
    }
}
