package unnamed;

import android.view.View;

import com.fenvoro.lemonade.NativePlayerView;

/**
 * Play/pause button: pauses while playing (state 3, started on prepare, or 4; to 5), resumes when
 * paused (5 to 4), and after completion (9) plays again from the start.
 */
public final class PlayButtonClickListener implements View.OnClickListener {
    public final NativePlayerView view;

    public PlayButtonClickListener(NativePlayerView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // With no player, clicks do nothing.
        if (view.mediaPlayer == null) {
            return;
        }
        // Any state other than 3, 4, 5 or 9 ignores the click.
        if (view.state == 3 || view.state == 4) {
            view.mediaPlayer.pause();
            view.state = 5;
            view.updateControls(false);
        } else if (view.state == 5) {
            view.mediaPlayer.start();
            view.state = 4;
            view.updateControls(false);
        } else if (view.state == 9) {
            // onPrepared restarts the player and its progress loop.
            view.seekOffsetMs = 0;
            // Seek offset and player position both go back to 0, so progress counts from the
            // start.
            view.mediaPlayer.seekTo(0);
            view.onPrepared(view.mediaPlayer);
        }
    }
}
