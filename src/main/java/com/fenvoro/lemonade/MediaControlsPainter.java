/*
 * Decodes the player's control icons once and shares them among all live painters through the
 * static icons holder, guarded by a reference count that is only touched under the class lock. The
 * constructor loads the icons when the count goes from 0 to 1, and finalize drops them when it
 * returns to 0. The private callback getters hand out the shared bitmaps. The gesture getter draws
 * a per-instance tutorial bitmap lazily and caches it until a different size is requested.
 */
package com.fenvoro.lemonade;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.fenvoro.puffinChatGPT.R;

public class MediaControlsPainter {
    public static final class PlayerIcons {
        public Bitmap playBitmap;
        public Bitmap pauseBitmap;
        public Bitmap muteOnBitmap;
        public Bitmap muteOffBitmap;
        public Bitmap fullscreenBitmap;
        public Bitmap exitFullscreenBitmap;

        /**
         * decodeResource scales each drawable to the density of these resources, so the bitmaps
         * are sized for the screen that this context describes.
         */
        public PlayerIcons(Context context) {
            Resources resources = context.getResources();
            this.playBitmap = BitmapFactory.decodeResource(resources, R.drawable.icon_player_play);
            this.pauseBitmap = BitmapFactory.decodeResource(resources, R.drawable.icon_player_pause);
            this.muteOnBitmap = BitmapFactory.decodeResource(resources, R.drawable.icon_player_mute_on);
            this.muteOffBitmap = BitmapFactory.decodeResource(resources, R.drawable.icon_player_mute_off);
            this.fullscreenBitmap = BitmapFactory.decodeResource(resources, R.drawable.icon_player_fullscreen);
            this.exitFullscreenBitmap = BitmapFactory.decodeResource(resources, R.drawable.icon_player_exit);
        }
    }

    /**
     * Number of painters not yet finalized; it decides when icons is loaded and when it is
     * cleared.
     */
    public static int instanceCount = 0;
    /**
     * Non-null from the first constructor until the count falls back to 0; the icon getters
     * dereference it without a check and rely on that window.
     */
    public static PlayerIcons icons = null;

    /**
     * Field initializers run before the constructor body, so this context is already set when the
     * first instance passes it to PlayerIcons.
     */
    public Context context = LemonUtilities.appContext;
    /**
     * Cached tutorial image; it is rebuilt only when the requested size differs from its own.
     */
    public Bitmap gestureBitmap;

    /**
     * Only the instance that moves the count to 1 decodes the icons; later instances reuse them.
     */
    public MediaControlsPainter() {
        synchronized (MediaControlsPainter.class) {
            instanceCount++;
            if (instanceCount == 1) {
                icons = new PlayerIcons(this.context);
            }
        }
    }

    /**
     * Runs whenever the garbage collector finalizes the object, so the count drops at an
     * unpredictable time after the last reference is gone; when it reaches 0 the icons become
     * collectable, and the next constructor decodes them again.
     */
    @Override
    public final void finalize() throws Throwable {
        synchronized (MediaControlsPainter.class) {
            instanceCount--;
            if (instanceCount == 0) {
                icons = null;
            }
        }
        super.finalize();
    }

    /**
     * Static factory; the new painter joins the shared icon count like any other.
     */
    private static MediaControlsPainter createNativeCallback() {
        return new MediaControlsPainter();
    }

    /**
     * Each icon getter returns the shared bitmap itself rather than a copy, so every painter sees
     * the same object.
     */
    @SuppressWarnings("unused")
    private Bitmap getPlayBitmapNativeCallback() {
        return icons.playBitmap;
    }

    @SuppressWarnings("unused")
    private Bitmap getPauseBitmapNativeCallback() {
        return icons.pauseBitmap;
    }

    @SuppressWarnings("unused")
    private Bitmap getMuteOnBitmapNativeCallback() {
        return icons.muteOnBitmap;
    }

    @SuppressWarnings("unused")
    private Bitmap getMuteOffBitmapNativeCallback() {
        return icons.muteOffBitmap;
    }

    @SuppressWarnings("unused")
    private Bitmap getFullscreenBitmapNativeCallback() {
        return icons.fullscreenBitmap;
    }

    @SuppressWarnings("unused")
    private Bitmap getExitFullscreenBitmapNativeCallback() {
        return icons.exitFullscreenBitmap;
    }

    /**
     * Reuses the cached bitmap while the size matches. For example, two calls with 300x200 return
     * one bitmap, and a later call with 400x200 allocates a new one.
     */
    @SuppressWarnings("unused")
    private Bitmap getGestureTutorialBitmapNativeCallback(int width, int height) {
        if (gestureBitmap == null || gestureBitmap.getWidth() != width || gestureBitmap.getHeight() != height) {
            Resources resources = context.getResources();
            // A new ARGB_8888 bitmap starts fully transparent, so only the art and the text end up
            // visible.
            gestureBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Bitmap artBitmap = BitmapFactory.decodeResource(resources, R.drawable.icon_seek);
            Canvas canvas = new Canvas(gestureBitmap);
            // Centers the art vertically. For example, a 200 px height and 80 px art give artTop 60,
            // and the text baseline then sits at 100.
            int artTop = (height - artBitmap.getHeight()) / 2;
            // Horizontal centering uses integer division; a 300 px width with 81 px wide art gives
            // a left edge of 109.
            canvas.drawBitmap(artBitmap, (width - artBitmap.getWidth()) / 2, artTop, null);
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            // scaledDensity includes the user's font scale, so at a scale of 3.0 the text is 48
            // px.
            paint.setTextSize(16 * resources.getDisplayMetrics().scaledDensity);
            paint.setTextAlign(Paint.Align.CENTER);

            // With CENTER alignment, x is the middle of the text; y is the baseline, a fixed 40 px
            // below the art's top edge whatever the art's height.
            canvas.drawText(resources.getString(R.string.gesture_tutorial_seek), width / 2, artTop + 40, paint);
        }
        return gestureBitmap;
    }
}
