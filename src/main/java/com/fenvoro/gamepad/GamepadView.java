/*
 * Inflates a gamepad layout into this RelativeLayout and turns touches on its four d-pad buttons
 * into arrow-key press and release calls on a Delegate. A settings button toggles a setting mode.
 * While setting mode is on, or while no delegate is set, d-pad touches are swallowed without any
 * key calls. The delegate and settingMode fields are read on each touch, so both can be changed at
 * any time after construction.
 */
package com.fenvoro.gamepad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvoro.puffinChatGPT.R;

public class GamepadView extends RelativeLayout {
    /**
     * The object returned by inflating with attachToRoot true, which is this view itself rather
     * than the layout's own root.
     */
    public final View inflatedView;
    public View settingBackground;

    public Delegate delegate;
    /**
     * Read on every d-pad touch; true blocks key calls and shows settingBackground. Change it
     * through setSettingMode so the overlay stays in step.
     */
    public boolean settingMode = false;

    public interface Delegate {
        void onGamepadKey(int keyCode, boolean pressed);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public TextView[] dPadButtons;
    public View dPadView;

    public GamepadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Attaching the layout to this view is what lets the findViewById calls below find its
        // children.
        inflatedView = inflater.inflate(R.layout.viewcomp_gamepad, this, true);
        final TextView gamepadDpad = findViewById(R.id.gamepadDPadLarge);
        this.dPadView = findViewById(R.id.innerDPad);
        final TextView settingButton = findViewById(R.id.gamepadSetting);

        // The order here must match keyCodes below: index 0 is left, 1 up, 2 right and 3 down.
        this.dPadButtons = new TextView[]{
                findViewById(R.id.gamepadLeftButton),
                findViewById(R.id.gamepadTopButton),
                findViewById(R.id.gamepadRightButton),
                findViewById(R.id.gamepadBottomButton)
        };
        this.settingBackground = findViewById(R.id.gamepadSettingBackground);

        // Each d-pad button holds its arrow key down while touched, in the same left, top, right,
        // bottom order.
        final int[] keyCodes = {KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_UP,
                KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_DOWN};
        for (int i = 0; i < dPadButtons.length; i++) {
            final int keyCode = keyCodes[i];
            dPadButtons[i].setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The masked action keeps pointer-index bits from multi-touch from hiding DOWN
                    // or UP.
                    int action = event.getActionMasked();
                    if (delegate != null && !settingMode) {
                        if (action == MotionEvent.ACTION_DOWN) {
                            v.setPressed(true);
                            delegate.onGamepadKey(keyCode, true);
                        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                            v.setPressed(false);
                            delegate.onGamepadKey(keyCode, false);
                        }
                    }
                    // Returns true even when no key is sent, so this button keeps getting the rest
                    // of the gesture and the touch is not passed on.
                    return true;
                }
            });
        }
        settingButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSettingMode(!settingMode);
            }
        });
    }

    public void setSettingMode(boolean settingMode){
        this.settingMode = settingMode;
        // GONE removes the backdrop from layout entirely, so it takes no space while setting mode
        // is off.
        settingBackground.setVisibility(settingMode ? View.VISIBLE : View.GONE);
    }
}
