/*
 * Wraps the click behaviours that native code builds through the static factory. The constructor
 * keeps the array reference as passed rather than copying it.
 */
package com.fenvoro.lemonade.notifications;

import org.chromium.base.annotations.CalledByNative;

public class ExtraInfo {
    public ClickBehavior[] behaviors;

    public ExtraInfo(ClickBehavior[] behaviors){
        this.behaviors = behaviors;
    }

    @CalledByNative
    private static ExtraInfo createExtraInfo(ClickBehavior[] behaviors){
        return new ExtraInfo(behaviors);
    }
}
