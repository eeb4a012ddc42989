package com.fenvoro.singletab;

import android.view.View;

import unnamed.DebugInfoTask;

/**
 * Counts taps on the view in the main view's debugTapCount field.
 */
public final class DebugTapListener implements View.OnClickListener {
    public final SingleTabMainView mainView;

    public DebugTapListener(SingleTabMainView mainView) {
        this.mainView = mainView;
    }

    @Override
    public final void onClick(View view) {
        // Seven taps in a row start the task and reset the counter.
        ++this.mainView.debugTapCount;
        // When the seventh tap is reached, the counter goes back to 0 and the debug info task
        // runs.
        if (this.mainView.debugTapCount >= 7) {
            this.mainView.debugTapCount = 0;
            (new DebugInfoTask(this.mainView.activity)).execute(new Void[0]);
        }
    }
}
