package com.fenvoro.lemonade;

import com.fenvoro.lemonade.mediasession.MediaSessionManager;

public final class PlaybackListener implements MediaSessionManager.PlaybackListener {

    public PlaybackListener() {
    }

    /**
     * Passes play state to every registered client listener. It reads BrowserClient.sInstance, so
     * that instance must exist.
     */
    @Override
    public final void onPlayStateChanged(boolean isPlaying) {
        for (BrowserClient.ClientListener listener : BrowserClient.sInstance.clientListeners) {
            listener.onClientStateChanged(isPlaying);
        }
    }

}
