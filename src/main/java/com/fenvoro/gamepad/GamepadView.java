package com.fenvoro.gamepad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvoro.puffinChatGPT.R;

/**
 * Hosts the gamepad layout inflated from viewcomp_gamepad and exposes its d-pad and setting views
 * as public fields.
 */
public class GamepadView extends RelativeLayout {
    public final View inflatedView;
    public View settingBackground;

    public interface Delegate {
    }

    public void setDelegate(Delegate delegate) {
    }

    public TextView[] dPadButtons;
    public View dPadView;

    public GamepadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing this with attachToRoot true adds the layout's views under this view, so the
        // findViewById calls below search them.
        inflatedView = inflater.inflate(R.layout.viewcomp_gamepad, this, true);
        final TextView gamepadDpad = (TextView)findViewById(R.id.gamepadDPadLarge);
        this.dPadView = findViewById(R.id.innerDPad);
        final TextView settingButton = (TextView)findViewById(R.id.gamepadSetting);

        // The order is left, top, right, bottom, and code that indexes this array depends on it.
        this.dPadButtons = new TextView[]{
                (TextView)findViewById(R.id.gamepadLeftButton),
                (TextView)findViewById(R.id.gamepadTopButton),
                (TextView)findViewById(R.id.gamepadRightButton),
                (TextView)findViewById(R.id.gamepadBottomButton)
        };
        this.settingBackground = findViewById(R.id.gamepadSettingBackground);
        throw new IllegalStateException();
    }

    public void setSettingMode(boolean settingMode){
    }
}
