/*
 * Holds an action code and a flag for whether a click closes the notification. Native code builds
 * instances through the private static factory.
 */
package com.fenvoro.lemonade.notifications;

import org.chromium.base.annotations.CalledByNative;

public class ClickBehavior {
    public final int action;
    public final boolean closesNotification;

    public ClickBehavior(int action, boolean closesNotification){
        this.action = action;
        this.closesNotification = closesNotification;
    }

    /**
     * Native code uses this entry point, and it passes both values straight to the public
     * constructor.
     */
    @CalledByNative
    private static ClickBehavior createClickBehavior(int action, boolean closesNotification){
        return new ClickBehavior(action, closesNotification);
    }
}
