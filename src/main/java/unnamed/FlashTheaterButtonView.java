package unnamed;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;

import com.fenvoro.lemonade.PuffinPage;
import com.fenvoro.puffinChatGPT.R;
import com.fenvoro.singletab.FlashTheaterSingleTabMainView;

import java.lang.ref.WeakReference;

/**
 * The flash theater button over the web content: a tap puts the Flash element in view of the
 * current page into theater mode.
 */
public final class FlashTheaterButtonView extends ImageView implements View.OnClickListener {
    public final FlashTheaterDelegate delegate;
    /**
     * Held weakly so the button does not keep the main view alive.
     */
    public final WeakReference<FlashTheaterSingleTabMainView> mainViewRef;

    public FlashTheaterButtonView(Activity activity, FlashTheaterDelegate delegate,
            WeakReference<FlashTheaterSingleTabMainView> mainViewRef) {
        super(activity);
        this.delegate = delegate;
        this.mainViewRef = mainViewRef;
        setImageResource(R.drawable.flashplayer);
        setOnClickListener(this);
    }

    public void setFlashTheaterBtnVisibility(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden button takes no layout space.
        setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    // A disabled button is dimmed and ignores taps.
    public void setFlashTheaterBtnEnabled(boolean enabled) {
        setEnabled(enabled);
        // 0.4 alpha dims it, and setEnabled(false) stops taps from reaching the click listener.
        setAlpha(enabled ? 1.0F : 0.4F);
    }

    @Override
    public void onClick(View view) {
        FlashTheaterSingleTabMainView mainView = mainViewRef.get();
        // If the main view has been collected or has no current page, the tap does nothing.
        PuffinPage page = mainView == null ? null : mainView.activity.controller.currentPage();
        if (page == null) {
            return;
        }
        // 0 means there is no Flash element in view.
        long elementId = page.esfiv(new Rect());
        if (elementId != 0L) {
            page.etf(elementId);
        }
    }
}
