/*
 * Forwards a debounced click on the forward button to SingleTabMainView.onClickNavForwardButton,
 * which moves through history or to the next tab while the toolbar shows.
 */
package com.fenvoro.singletab;

import butterknife.internal.DebouncingOnClickListener;

/**
 * A concrete {@link DebouncingOnClickListener} for @{@link butterknife.OnClick} bindings.
 */
public final class NavForwardClickListener extends DebouncingOnClickListener {
    public final SingleTabMainView target;

    public NavForwardClickListener(SingleTabMainView view) {
        target = view;
    }

    @Override
    public void doClick(android.view.View v) {
        target.onClickNavForwardButton();
    }
}
