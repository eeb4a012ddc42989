package unnamed;

import android.content.DialogInterface;

import com.fenvoro.lemonade.NativePlayerView;
import com.fenvoro.lemonade.PuffinPage;

/**
 * The external video dialog closed: the player is released, the client suspended when the player
 * opened is resumed, and the page that opened it (the active page) becomes active again.
 */
public final class PlayerDismissListener implements DialogInterface.OnDismissListener {
    @Override
    public void onDismiss(DialogInterface dialog) {
        // The active page is taken as the opener. With none, the dialog closes and nothing is
        // restored.
        PuffinPage page = PuffinPage.activePage;
        if (page == null) {
            return;
        }
        NativePlayerView player = page.playerView;
        // surfaceDestroyed stops the progress loop and releases the player, if the surface
        // has not already gone.
        if (player != null && player.mediaPlayer != null) {
            player.surfaceDestroyed(player.surfaceHolder);
        }
        // The reference is cleared even when the player was already released, so no stale player
        // stays on the page.
        page.playerView = null;
        page.client.rc();
        page.setActive(true);
    }
}
