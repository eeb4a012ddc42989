package com.fenvoro.singletab;

import unnamed.o4;

/**
 * A concrete {@link o4} for @{@link butterknife.OnClick} bindings.
 */
public final class NavBackClickListener extends o4 {
    public final SingleTabMainView target;

    public NavBackClickListener(SingleTabMainView view) {
        target = view;
    }

    @Override
    public void a() {
        target.onClickNavBackButton();
    }
}
