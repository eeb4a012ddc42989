/*
 * Supplies native code with text-selection handle bitmaps. loadHandleBitmap first decodes the
 * handle's resource id as a bitmap, from the theme's Resources and then from the app's. Only if
 * both fail does it draw the themed drawable, or the fallback drawable in the second array slot,
 * onto a new ARGB_8888 bitmap of the drawable's intrinsic size.
 */
package com.fenvoro.lemonade;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.fenvoro.puffinChatGPT.R;

import org.chromium.base.annotations.CalledByNative;

public class UIResources {
    /**
     * The first attribute is looked up in the theme; the second is the drawable used when the
     * theme gives none.
     */
    public static final int[] leftHandleAttrs = {android.R.attr.textSelectHandleLeft, R.drawable.text_select_handle_left};
    public static final int[] centerHandleAttrs = {android.R.attr.textSelectHandle, R.drawable.text_select_handle_middle};
    public static final int[] rightHandleAttrs = {android.R.attr.textSelectHandleRight, R.drawable.text_select_handle_right};

    public static Bitmap loadHandleBitmap(Context context, int[] attrs) {
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs);
        final int resId = array.getResourceId(array.getIndex(0), 0);
        Resources resources = array.getResources();
        // The array is recycled early; the Resources reference kept above stays usable.
        array.recycle();
        Bitmap.Config config = Bitmap.Config.ARGB_8888;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = false;
        opts.inPreferredConfig = config;
        Bitmap bmp = BitmapFactory.decodeResource(resources, resId, opts);
        if (null != bmp)
            return bmp;
        // Retries with the app's own resources only when the theme resolved to a different
        // Resources object.
        if (resources != context.getResources()) {
            bmp = BitmapFactory.decodeResource(context.getResources(), resId, opts);
            if (null != bmp)
                return bmp;
        }
        // Obtained again because the first array was already recycled.
        array = context.getTheme().obtainStyledAttributes(attrs);
        Drawable d = array.getDrawable(0);
        if (null == d) {
            try {
                d = context.getResources().getDrawable(array.getResourceId(0, 0));
            } catch (Resources.NotFoundException e) {
            }
        }
        array.recycle();
        if (null == d)
            d = context.getResources().getDrawable(attrs[1]);
        // Needs a positive intrinsic size, since Bitmap.createBitmap rejects zero or negative
        // dimensions.
        final int bitmapWidth = d.getIntrinsicWidth();
        final int bitmapHeight = d.getIntrinsicHeight();
        bmp = Bitmap.createBitmap(bitmapWidth, bitmapHeight, config);
        Canvas canvas = new Canvas(bmp);
        d.setBounds(0, 0, bitmapWidth, bitmapHeight);
        d.draw(canvas);
        return bmp;
    }

    @CalledByNative
    public static Bitmap getCenterHandleBitmap() {
        // Each call decodes a new bitmap with the application context's theme; nothing is cached.
        return loadHandleBitmap(LemonUtilities.appContext, centerHandleAttrs);
    }

    @CalledByNative
    public static Bitmap getLeftHandleBitmap() {
        return loadHandleBitmap(LemonUtilities.appContext, leftHandleAttrs);
    }

    @CalledByNative
    public static Bitmap getRightHandleBitmap() {
        return loadHandleBitmap(LemonUtilities.appContext, rightHandleAttrs);
    }
}
