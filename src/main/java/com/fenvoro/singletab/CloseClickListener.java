/*
 * Forwards a debounced click on the close button to SingleTabMainView.onClickCloseButton, which
 * ignores the click while the toolbar is hidden.
 */
package com.fenvoro.singletab;

import butterknife.internal.DebouncingOnClickListener;

/**
 * A concrete {@link DebouncingOnClickListener} for @{@link butterknife.OnClick} bindings.
 */
public final class CloseClickListener extends DebouncingOnClickListener {
    public final SingleTabMainView target;

    public CloseClickListener(SingleTabMainView view) {
        target = view;
    }

    @Override
    public void doClick(android.view.View v) {
        target.onClickCloseButton();
    }
}
