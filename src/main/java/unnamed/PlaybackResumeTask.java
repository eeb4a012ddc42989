package unnamed;

import com.fenvoro.lemonade.NativePlayerView;

/**
 * Starts a live stream once its m3u8 address (redirectUrl) is known: the player gets that source
 * and prepares; onPrepared then starts playback.
 */
public final class PlaybackResumeTask implements Runnable {
    public final NativePlayerView view;

    public PlaybackResumeTask(NativePlayerView view) {
        this.view = view;
    }

    @Override
    public void run() {
        // The view may have been torn down while the redirect was being probed.
        if (view.mediaPlayer == null) {
            return;
        }
        // Failures here are swallowed: playback does not start, and no error callback runs for
        // them.
        try {
            view.mediaPlayer.setDataSource(view.redirectUrl);
            view.mediaPlayer.setDisplay(view.surfaceHolder);
            // Listeners are set before prepareAsync, so the prepared and error callbacks can't be
            // missed.
            view.mediaPlayer.setOnPreparedListener(view);
            view.mediaPlayer.setOnBufferingUpdateListener(view);
            view.mediaPlayer.setOnCompletionListener(view);
            view.mediaPlayer.setOnSeekCompleteListener(view);
            view.mediaPlayer.setOnErrorListener(view);
            view.mediaPlayer.prepareAsync();
        } catch (Exception e) {
        }
    }
}
