/*
 * Close-button handler for the crash view: removes the recreate overlay, destroys the page's tab,
 * and clears the active page if it was this one.
 */
package com.fenvoro.lemonade;

import android.view.View;

public final class CloseClickListener implements View.OnClickListener {

    public final PageCrashView view;

    public CloseClickListener(PageCrashView view) {
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        PuffinPage page = (PuffinPage) view.listener;
        page.removeRecreateOverlay();
        ((com.fenvoro.tab.Tab) page.tab).destroy();
        if (PuffinPage.activePage == page) {
            PuffinPage.activePage = null;
        }
    }
}
