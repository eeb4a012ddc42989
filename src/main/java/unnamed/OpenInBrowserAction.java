package unnamed;

import com.fenvoro.singletab.SingleTabActivity;

/**
 * Menu action: opens the current page's URL in whichever browser the system picks.
 */
public final class OpenInBrowserAction implements Runnable {
    public final int kind;
    public final SingleTabActivity activity;

    public OpenInBrowserAction(int kind, SingleTabActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // No component is given, so the choice of app is left to openInExternalApp and the system.
        activity.openInExternalApp(activity.controller.currentTab().url, null);
    }
}
