/*
 * Runnable that, when run, passes its page to onAttached on each fullscreen listener registered on
 * that page.
 */
package com.fenvoro.lemonade;

public final class FrameUpdateTask implements Runnable {
    private final PuffinPage page;

    @Override
    public final void run() {
        PuffinPage page = this.page;

        for (PuffinPage.FullscreenListener listener : page.fullscreenListeners) {
            listener.onAttached(page);
        }
    }

    public FrameUpdateTask(PuffinPage page) {
        this.page = page;
    }
}
