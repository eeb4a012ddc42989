package com.fenvoro.lemonade;

/**
 * Finishes an autofill helper built before its page had an activity: makes its anchor view.
 */
public final class AutofillInitRunnable implements Runnable {
    public final PuffinPage.AutofillHelper helper;

    public AutofillInitRunnable(PuffinPage.AutofillHelper helper) {
        this.helper = helper;
    }

    @Override
    public void run() {
        // Replaces any earlier anchorView with the view the delegate hands out now.
        helper.anchorView = helper.viewDelegate.acquireView();
    }
}
