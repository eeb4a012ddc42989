/*
 * Thin static wrappers that each call one platform method on an Icon, WindowInsets,
 * Notification.Action.Builder or LinkProperties, so callers reach those calls through a single
 * class.
 */
package unnamed;

import android.app.Notification;
import android.graphics.drawable.Icon;
import android.net.LinkProperties;
import android.view.DisplayCutout;
import android.view.WindowInsets;

public final class ApiHelper {
    public static int getIconResId(Icon icon) {
        return icon.getResId();
    }

    /**
     * The platform returns null when the insets carry no display cutout, so callers must handle
     * null.
     */
    public static DisplayCutout getCutout(WindowInsets windowInsets) {
        return windowInsets.getDisplayCutout();
    }

    public static String getIconPackage(Icon icon) {
        return icon.getResPackage();
    }

    public static void setActionSemantic(Notification.Action.Builder builder, int semanticAction) {
        builder.setSemanticAction(semanticAction);
    }

    public static boolean isPrivateDnsEnabled(LinkProperties linkProperties) {
        return linkProperties.isPrivateDnsActive();
    }
}
