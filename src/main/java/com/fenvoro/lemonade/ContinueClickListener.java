/*
 * Continue-button handler for the crash view; it relies on the view's listener being a PuffinPage.
 */
package com.fenvoro.lemonade;

import android.view.View;

public final class ContinueClickListener implements View.OnClickListener {

    public final PageCrashView view;

    public ContinueClickListener(PageCrashView view) {
        this.view = view;
    }

    /**
     * Dismisses the crash view and keeps the page.
     */
    @Override
    public final void onClick(View v) {
        ((PuffinPage) view.listener).removeRecreateOverlay();
    }
}
