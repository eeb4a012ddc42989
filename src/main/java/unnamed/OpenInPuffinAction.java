/*
 * Menu action that hands the current tab's URL to openInExternalApp together with a fixed target
 * component, so that one app opens it instead of the one the system would pick.
 */
package unnamed;

import android.content.ComponentName;

import com.fenvoro.singletab.SingleTabActivity;

/**
 * Menu action: opens the current page's URL in the Puffin browser app.
 */
public final class OpenInPuffinAction implements Runnable {
    public final int kind;
    public final SingleTabActivity activity;

    public OpenInPuffinAction(int kind, SingleTabActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // The URL is read when run is called, so it opens whichever tab is current when the menu
        // item fires, not when the action was created.
        activity.openInExternalApp(activity.controller.currentTab().url,
                new ComponentName("com.fenvoro.puffin", "com.fenvoro.app.LemonActivity"));
    }
}
