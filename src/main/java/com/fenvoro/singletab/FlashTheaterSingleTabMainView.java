package com.fenvoro.singletab;

import android.view.View;
import android.view.ViewGroup;

import com.fenvoro.flashtheater.FlashTheaterViewContainer;
import com.fenvoro.gamepad.GamepadView;
import com.fenvoro.mousepad.MousePadView;

import unnamed.FlashTheaterButtonView;
import unnamed.FlashTheaterDelegate;
import unnamed.TheaterControls;

/**
 * Single-tab main view that adds optional mouse-pad and gamepad overlays to mControlContainerView.
 */
public class FlashTheaterSingleTabMainView extends SingleTabMainView implements TheaterControls {

    public final FlashTheaterDelegate delegate;
    public MousePadView mousePadView;
    public GamepadView gamepadView;
    public boolean mousePadAllowed = true;
    public FlashTheaterViewContainer flashTheaterView;
    public FlashTheaterButtonView flashTheaterButton;
    // Theater hint and overlay button; nothing in this app creates them, so they stay null.
    public View hintView;
    public View overlayButton;

    public FlashTheaterSingleTabMainView(SingleTabActivity activity, FlashTheaterDelegate delegate) {
        super(activity);
        this.delegate = delegate;
    }

    /**
     * Nulling the field matters: hasGamepad reports the gamepad from gamepadView being non-null.
     */
    public final void removeGamepadView() {
        if (gamepadView != null) {
            mControlContainerView.removeView(gamepadView);
            gamepadView = null;
        }
    }

    public final void removeMousePadView() {
        if (mousePadView != null) {
            mControlContainerView.removeView(mousePadView);
            mousePadView = null;
        }
    }

    /**
     * Adding twice without removing first leaves the old overlay attached but unreachable from
     * this field.
     */
    public final void addGamepadView() {
        gamepadView = new GamepadView(activity, null);
        gamepadView.setDelegate(delegate);
        mControlContainerView.addView(gamepadView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        gamepadView.bringToFront();
    }

    public final void addMousePadView() {
        mousePadView = new MousePadView(activity, mousePadAllowed, delegate);
        // Sized from the container's current dimensions, which are 0 if it has not been laid out
        // yet.
        mousePadView.layoutViews(mControlContainerView.getWidth(),
                mControlContainerView.getHeight());
        mControlContainerView.addView(mousePadView);
        mousePadView.bringToFront();
    }

    public final void showMousePadView() {
        // hasMousePad already requires mousePadView to be non-null, so the second check is redundant
        // but harmless.
        if (!hasMousePad() || mousePadView == null) return;
        mousePadView.layoutViews(mControlContainerView.getWidth(), mControlContainerView.getHeight());
        mousePadView.setVisibility(View.VISIBLE);
        mousePadView.bringToFront();
    }

    public final void hideMousePad() {
        if (mousePadView != null) {
            mousePadView.setVisibility(View.GONE);
        }
    }

    /**
     * Lays the mouse pad out again and raises the theater controls, after the theater container
     * has been removed.
     */
    public final void refreshViews() {
        if (mousePadView != null) {
            mousePadView.layoutViews(mControlContainerView.getWidth(), mControlContainerView.getHeight());
            mousePadView.bringToFront();
        }
        if (gamepadView != null) {
            gamepadView.bringToFront();
        }
    }

    // Theater controls stay up while a visible mouse pad or a gamepad is shown.
    public final boolean isInFlashTheater() {
        return (hasMousePad() && mousePadView.getVisibility() == View.VISIBLE) || hasGamepad();
    }

    @Override
    public final boolean hasMousePad() {
        return mousePadView != null;
    }

    @Override
    public final boolean hasGamepad() {
        return gamepadView != null;
    }
}
