package unnamed;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenvoro.lemonade.PuffinPage;
import com.fenvoro.singletab.SingleTabActivity;

/**
 * Pull to refresh: reloads the page on show; the spinner stops when the page finishes loading.
 */
public final class PageRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final SingleTabActivity activity;

    public PageRefreshListener(SingleTabActivity activity) {
        this.activity = activity;
    }

    /**
     * The activity is held rather than a page, so the refresh reaches whichever page is current
     * when the user pulls.
     */
    @Override
    public final void onRefresh() {
        PuffinPage page = activity.controller.currentPage();
        // With no current page, the pull does nothing.
        if (page != null) {
            page.e();
        }
    }
}
