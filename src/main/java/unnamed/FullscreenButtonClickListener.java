/*
 * Click handler that switches the native player to fullscreen. It sizes the video container to the
 * whole screen, then fits the surface inside it at the source aspect ratio, filling one axis and
 * letterboxing the other. The computed size is stored back on the view as videoWidth and
 * videoHeight.
 */
package unnamed;

import android.view.View;
import android.widget.FrameLayout;

import com.fenvoro.lemonade.LemonUtilities;
import com.fenvoro.lemonade.NativePlayerView;

/**
 * Fullscreen button: the video area grows to the screen and the surface is refitted at the
 * video's aspect ratio; the button is hidden in fullscreen mode.
 */
public final class FullscreenButtonClickListener implements View.OnClickListener {
    public final NativePlayerView view;

    public FullscreenButtonClickListener(NativePlayerView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.fullscreenMode = true;
        view.fullscreenButton.setVisibility(View.GONE);
        int width = LemonUtilities.getScreenWidth();
        // The width comes from LemonUtilities, the height from the display metrics.
        int height = LemonUtilities.appContext.getResources().getDisplayMetrics().heightPixels;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.videoContainer.getLayoutParams();
        params.width = width;
        params.height = height;
        view.videoContainer.setLayoutParams(params);
        // Example: a 1280x720 source (aspect 1.778) on a 1080x2340 screen (ratio 0.462) takes the
        // first branch, so the height becomes 1080 / 1.778 = 607 and the surface is 1080x607.
        float videoAspect = (float) view.sourceWidth / view.sourceHeight;
        if (videoAspect >= (float) width / height) {
            height = (int) (width / videoAspect);
        } else {
            // A source narrower than the screen keeps the full height and scales the width down
            // instead.
            width = (int) (height * videoAspect);
        }
        view.videoWidth = width;
        view.videoHeight = height;
        FrameLayout.LayoutParams surfaceParams = (FrameLayout.LayoutParams) view.surfaceView.getLayoutParams();
        surfaceParams.width = width;
        surfaceParams.height = height;
        view.surfaceView.setLayoutParams(surfaceParams);
    }
}
