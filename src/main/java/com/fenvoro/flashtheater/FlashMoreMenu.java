/*
 * Builds the overlay's pop-up menu from the flash_more_menu layout and routes its taps. Camera
 * mirror, camera flip and mouse-mode taps become events posted on the app event bus. The keyboard
 * tap is handed to the parent container's own keyboard handling, and gamepad and exit taps go to
 * the container's delegate. Every tap except one inside the valid area first asks the parent
 * container to hide the menu. From construction until it is detached, the menu also listens on the
 * same bus for mouse-mode and camera-state events, keeping the mouse button's tint and the button
 * row layout in step with them.
 */
package com.fenvoro.flashtheater;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenvoro.lemonade.LemonUtilities;
import com.fenvoro.puffinChatGPT.R;

import java.util.ArrayList;

import unnamed.AppEventBus;
import unnamed.CameraStateEvent;
import unnamed.CameraSwitchEvent;
import unnamed.FlashTheaterDelegate;
import unnamed.MirrorToggleEvent;
import unnamed.MouseModeEvent;
import org.greenrobot.eventbus.Subscribe;

public class FlashMoreMenu extends RelativeLayout implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    public LinearLayout qualityLayout;
    public LinearLayout buttonLayout;
    public View moreMenuBackground;
    public View validArea;
    public TextView keyboardButton;
    public TextView mouseButton;
    public TextView gamepadButton;
    public TextView mirrorCameraButton;
    public TextView flipCameraButton;
    public TextView exitButton;
    public View rootView;
    /**
     * Last mouse mode seen on the event bus; a tap on the mouse button posts its opposite.
     */
    public boolean isMouseModeActive = false;
    /**
     * Set from CameraStateEvent; layoutButtons reads it to decide whether the two camera buttons
     * are shown.
     */
    public boolean isCameraActive = false;
    public ArrayList<TextView> buttons = new ArrayList<>();
    /**
     * Alpha 51 of 255 is about 20 percent; with SRC mode the filter color is drawn in place of the
     * mouse button's background pixels, a light tint used while mouse mode is on.
     */
    public final PorterDuffColorFilter highlightFilter = new PorterDuffColorFilter(Color.argb(51, 255, 255, 255), PorterDuff.Mode.SRC);
    /**
     * The same tint in black, used while mouse mode is off.
     */
    public final PorterDuffColorFilter shadowFilter = new PorterDuffColorFilter(Color.argb(51, 0, 0, 0), PorterDuff.Mode.SRC);

    public FlashMoreMenu(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.flash_more_menu, this, true);

        TextView flashQualityTextView = findViewById(R.id.flashQualityTextView);
        LinearLayout flashQualitySeekBarLayout = findViewById(R.id.flashQualitySeekBarLayout);
        this.qualityLayout = findViewById(R.id.flashQualityLayout);
        this.buttonLayout = findViewById(R.id.flashButtonLayout);
        SeekBar flashQualitySeekBar = findViewById(R.id.flashQualitySeekBar);
        this.mirrorCameraButton = findViewById(R.id.flashMirrorCameraButton);
        this.flipCameraButton = findViewById(R.id.flashFlipCameraButton);
        this.keyboardButton = findViewById(R.id.flashKeyboardButton);
        this.mouseButton = findViewById(R.id.flashMouseButton);
        this.gamepadButton = findViewById(R.id.flashGamepadButton);
        this.exitButton = findViewById(R.id.flashExitButton);
        this.moreMenuBackground = findViewById(R.id.flashMoreMenuBackground);
        this.validArea = findViewById(R.id.flashMoreMenuValidArea);

        // The two camera buttons come first: layoutButtons leaves two out while they are hidden.
        buttons.add(mirrorCameraButton);
        buttons.add(flipCameraButton);
        buttons.add(keyboardButton);
        buttons.add(mouseButton);
        buttons.add(gamepadButton);
        buttons.add(exitButton);
        for (TextView button : buttons) {
            button.setOnClickListener(this);
        }
        // A tap on the background closes the menu; taps inside the valid area are consumed.
        moreMenuBackground.setOnClickListener(this);
        validArea.setOnClickListener(this);
        flashQualitySeekBar.setOnSeekBarChangeListener(this);
        // Registration lasts until onDetachedFromWindow unregisters it; the @Subscribe methods
        // below then receive MouseModeEvent and CameraStateEvent.
        AppEventBus.getInstance(context).register(this);
    }

    @Override
    public final void onClick(View view) {
        // Taps inside the valid area stop here, so they neither close the menu nor trigger an
        // action.
        if (view == validArea) {
            return;
        }
        // The menu must be a direct child of a FlashTheaterViewContainer or this cast throws; the
        // delegate is cast to FlashTheaterDelegate, so any delegate set there must be one.
        FlashTheaterViewContainer container = (FlashTheaterViewContainer) getParent();
        FlashTheaterDelegate delegate = (FlashTheaterDelegate) container.delegate;
        // The menu closes before the chosen action runs; a background tap matches no branch below
        // and only closes it.
        container.setMoreMenuShown(false);
        AppEventBus eventBus = AppEventBus.getInstance(getContext());
        if (view == mirrorCameraButton) {
            eventBus.post(new MirrorToggleEvent());
        } else if (view == flipCameraButton) {
            eventBus.post(new CameraSwitchEvent());
        } else if (view == keyboardButton) {
            // Reuses the container's keyboard handling, which shows the keyboard through the
            // delegate and hides the host's overlay button.
            container.onClick(container.keyboardButton);
        } else if (view == mouseButton) {
            // This turns the mouse mode over.
            eventBus.post(new MouseModeEvent(!isMouseModeActive));
        } else if (delegate != null && view == gamepadButton) {
            delegate.toggleGamepad();
        } else if (delegate != null && view == exitButton) {
            delegate.exitTheater();
        }
    }

    /**
     * Sets the camera buttons' visibility, the button row's orientation, equal side margins for
     * every button and the quality row's orientation, all from the current screen width and
     * resource sizes.
     */
    public final void layoutButtons() {
        int screenWidth = LemonUtilities.getScreenWidth();
        int horizontalButtonCount = 0;
        int buttonHorizontalMargin = getContext().getResources().getDimensionPixelSize(R.dimen.flash_function_button_margin_x);
        int buttonVerticalMargin = getContext().getResources().getDimensionPixelSize(R.dimen.flash_function_button_margin_y);
        int buttonWidth = getContext().getResources().getDimensionPixelSize(R.dimen.flash_function_button_width);
        // Width of one button's slot; integer halving rounds an odd margin down to even, so margin
        // 9 and width 60 give 8 + 60 = 68.
        int horizontalThresholdWidth = buttonHorizontalMargin / 2 * 2 + buttonWidth;

        if (isCameraActive) {
            this.mirrorCameraButton.setVisibility(View.VISIBLE);
            this.flipCameraButton.setVisibility(View.VISIBLE);

            // With all six buttons, a 400 px screen against 68 px slots (408) fails this test, so
            // the row turns vertical and counts round(6 / 2) = 3 buttons per line for the margin
            // sum below.
            if (screenWidth > buttons.size() * horizontalThresholdWidth) {
                this.buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
                horizontalButtonCount = buttons.size();
            } else {
                this.buttonLayout.setOrientation(LinearLayout.VERTICAL);
                horizontalButtonCount = Math.round(buttons.size() / 2f);
            }
        } else {
            this.mirrorCameraButton.setVisibility(View.GONE);
            this.flipCameraButton.setVisibility(View.GONE);
            this.buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
            // The camera buttons are gone, so four buttons remain in one horizontal row.
            horizontalButtonCount = buttons.size() - 2;
        }

        if (LemonUtilities.isDesktopBuild()) {
            this.gamepadButton.setVisibility(View.GONE);
            this.keyboardButton.setVisibility(View.GONE);
            this.mouseButton.setVisibility(View.GONE);
        }

        // Spreads the leftover width over both sides of each counted button, capped at the
        // resource margin: screen 400, width 60 and four buttons give (400 - 240) / 4 / 2 = 20.
        int idealHorizontalMargin = (screenWidth - buttonWidth * horizontalButtonCount) / horizontalButtonCount / 2;
        if (idealHorizontalMargin > buttonHorizontalMargin) {
            idealHorizontalMargin = buttonHorizontalMargin;
        }

        for (TextView button : buttons) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) button.getLayoutParams();
            lp.setMargins(idealHorizontalMargin, buttonVerticalMargin, idealHorizontalMargin, buttonVerticalMargin);
            button.setLayoutParams(lp);
        }

        int qualityTextViewWidth = getContext().getResources().getDimensionPixelSize(R.dimen.flash_quality_text_width);
        int qualitySeekBarLayoutWidth = getContext().getResources().getDimensionPixelSize(R.dimen.flash_quality_seekbar_layout_width);

        // The quality label and seek bar sit side by side only when both widths together fit
        // within the screen.
        if (screenWidth > qualityTextViewWidth + qualitySeekBarLayoutWidth) {
            this.qualityLayout.setOrientation(LinearLayout.HORIZONTAL);
        } else {
            this.qualityLayout.setOrientation(LinearLayout.VERTICAL);
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        // Pairs with the registration in the constructor, so the bus drops this view once it
        // leaves the window.
        AppEventBus.getInstance(getContext()).unregister(this);
        super.onDetachedFromWindow();
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        seekBar.getProgress();
    }

    @Subscribe
    public void onEvent(MouseModeEvent event) {
        // Stored so that the next tap on the mouse button posts the opposite state.
        this.isMouseModeActive = event.active;
        Drawable background = this.mouseButton.getBackground();
        if (this.isMouseModeActive) {
            background.setColorFilter(this.highlightFilter);
        } else {
            background.setColorFilter(this.shadowFilter);
        }
    }

    @Subscribe
    public void onEvent(CameraStateEvent event) {
        this.isCameraActive = event.enabled;
        // Re-running the layout shows or hides the camera buttons and spreads the margins again
        // for the new button count.
        layoutButtons();
    }
}
