package unnamed;

import com.fenvoro.lemonade.PuffinPage;

/**
 * Takes the image-refine overlay off the page once the refine request has had its second.
 */
public final class ImageRefineTask implements Runnable {
    public final PuffinPage page;

    public ImageRefineTask(PuffinPage page) {
        this.page = page;
    }

    @Override
    public final void run() {
        page.pageContainer.removeView(page.imgRefineView);
        // Cleared after removal so the page no longer refers to the removed overlay.
        page.imgRefineView = null;
    }
}
