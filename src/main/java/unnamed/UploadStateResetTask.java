package unnamed;

import com.fenvoro.lemonade.PuffinPage;
import com.fenvoro.singletab.SingleTabActivity;
import com.fenvoro.tab.Tab;

/**
 * Runs after an activity's upload state is cleared: takes any upload progress view off its pages.
 */
public final class UploadStateResetTask implements Runnable {
    public final int kind;
    public final SingleTabActivity activity;

    public UploadStateResetTask(int kind, SingleTabActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // The home tab's page is cleared as well as every tab's. Null pages and pages with no
        // upload dialog are skipped.
        clear(activity.controller.homeTab.puffinPage);
        for (Tab tab : activity.controller.tabs) {
            clear(tab.puffinPage);
        }
    }

    private static void clear(PuffinPage page) {
        if (page != null && page.uploadDialog != null) {
            page.clearUploadDialog();
        }
    }
}
