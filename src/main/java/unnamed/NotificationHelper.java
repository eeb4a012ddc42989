/*
 * Static one-call wrappers that set the contextual flag on a notification action builder and clear
 * a notification builder's bubble metadata.
 */
package unnamed;

import android.app.Notification;

public final class NotificationHelper{
    public static void setActionContextual(Notification.Action.Builder builder, boolean isContextual) {
        builder.setContextual(isContextual);
    }

    public static void clearBubbleMetadata(Notification.Builder builder) {
        builder.setBubbleMetadata(null);
    }
}
