/*
 * Forwards a debounced click on the back button to SingleTabMainView.onClickNavBackButton, which
 * calls the controller's goBack only while the toolbar is visible.
 */
package com.fenvoro.singletab;

import butterknife.internal.DebouncingOnClickListener;

/**
 * A concrete {@link DebouncingOnClickListener} for @{@link butterknife.OnClick} bindings.
 */
public final class NavBackClickListener extends DebouncingOnClickListener {
    public final SingleTabMainView target;

    public NavBackClickListener(SingleTabMainView view) {
        target = view;
    }

    @Override
    public void doClick(android.view.View v) {
        target.onClickNavBackButton();
    }
}
