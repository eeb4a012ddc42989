/*
 * Extends SwipeRefreshLayout so that each gesture end (up or cancel) disables the layout before
 * the superclass decides on interception. Nothing in this class enables it again.
 * setActiveTabProvider ignores its argument.
 */
package com.fenvoro.singletab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.ref.WeakReference;

public class PullToRefreshLayout extends SwipeRefreshLayout {
    public PullToRefreshLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setActiveTabProvider(WeakReference<Object> weakReference) {}

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Disabled before the super call, so the superclass sees the disabled state for this
            // event.
            setEnabled(false);
        }

        return super.onInterceptTouchEvent(event);
    }
}
