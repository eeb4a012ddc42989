package com.fenvoro.lemonade.notifications;

import android.graphics.Bitmap;

import org.chromium.base.annotations.CalledByNative;

/**
 * One action button of a web push notification: type 0 is a button, type 1 a text reply.
 */
public class ActionInfo {
    public final String title;
    public final Bitmap icon;
    public final int type;
    public final String replyLabel;

    public ActionInfo(String title, Bitmap icon, int type, String replyLabel) {
        this.title = title;
        this.icon = icon;
        this.type = type;
        // replyLabel applies to type 1, the text reply.
        this.replyLabel = replyLabel;
    }

    /**
     * Native code builds instances through this factory, so its name and parameter list must stay
     * as they are.
     */
    @CalledByNative
    private static ActionInfo createActionInfo(String title, Bitmap icon, int type, String replyLabel) {
        return new ActionInfo(title, icon, type, replyLabel);
    }
}
