/*
 * Consumes touches on the player view while playWhenReady is set and calls updateControls(true) on
 * each ACTION_DOWN. Otherwise it returns false, so the touch goes on to other handlers.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.fenvoro.lemonade.NativePlayerView;

public final class PlayerTouchListener implements View.OnTouchListener
{
    public final NativePlayerView playerView;

    @Override
    public final boolean onTouch(final View view, final MotionEvent motionEvent) {
        if (this.playerView.playWhenReady) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                this.playerView.updateControls(true);
            }
            // Move and up events are consumed too while playing, but only a down event updates the
            // controls.
            return true;
        }
        return false;
    }

    public PlayerTouchListener(final NativePlayerView playerView) {
        this.playerView = playerView;
    }
}
