/*
 * Text field that passes Enter, Tab, Back and navigation keys to registered ImeKeyListener
 * objects, on top of the usual EditText handling. Enter and Tab are swallowed on key-down and
 * announced to every listener on key-up. Navigation keys go to the first listener only, and Back
 * is announced on key-up before the IME sees it. Touches are ignored.
 */
package com.fenvoro.lemonade;

import android.content.Context;
import android.util.AttributeSet;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.util.ArrayList;

public class TextInputEditText extends EditText {
    public interface ImeKeyListener {
        void onEnter();
        void onTab();
        void onBack();
        void onArrowKey(KeyEvent event);
    }
    public ArrayList<ImeKeyListener> listeners = new ArrayList<ImeKeyListener>();

    public TextInputEditText(Context context) {
        super(context);
        int options = getImeOptions();
        // Asks the IME not to switch to fullscreen editing; the two-argument constructor does not
        // set this flag.
        options |= EditorInfo.IME_FLAG_NO_FULLSCREEN;
        setImeOptions(options);
    }

    public TextInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // The field never handles touches itself.
        return false;
    }

    @Override
    public final boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Swallowing only key-down for unmodified Enter and Tab means listeners hear each press
        // once, from onKeyUp. Navigation keys with no modifier, or with Shift held (e.g.
        // Shift+Right), go to the first listener only; with no listeners they fall to EditText.
        if (event.getModifiers() == 0
                && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_TAB)) {
            // these keys should be passed into onKeyUp only
            return true;
        } else if ((event.getModifiers() == 0 || event.isShiftPressed())
                && ((keyCode >= KeyEvent.KEYCODE_DPAD_UP &&
                    keyCode <= KeyEvent.KEYCODE_DPAD_RIGHT)
                || (keyCode == KeyEvent.KEYCODE_MOVE_HOME) || (keyCode == KeyEvent.KEYCODE_MOVE_END)
                || keyCode == KeyEvent.KEYCODE_PAGE_UP || keyCode == KeyEvent.KEYCODE_PAGE_DOWN)
                && listeners.size() > 0) {
            // navigation keys are forwarded to the first listener
            listeners.get(0).onArrowKey(event);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public final boolean onKeyUp(final int keyCode, final KeyEvent event) {
        if (event.getModifiers() == 0) {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                // Every listener is told, in registration order, and the key still goes on to
                // EditText.
                for (int i=0; i<listeners.size(); i++) listeners.get(i).onEnter();
            } else if (keyCode == KeyEvent.KEYCODE_TAB) {
                for (int i=0; i<listeners.size(); i++) listeners.get(i).onTab();
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public final boolean onKeyPreIme(final int keyCode, final KeyEvent event) {
        if (LemonUtilities.isTvBuild()) {
            // On TV builds, these D-pad and Back keys from the matched sources return false before
            // the listener loop, so Back from them never reaches onBack.
            if (((event.getSource() & 0x301) == 0x301
                    || (event.getSource() & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD)
                    && (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER
                      || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP
                      || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN
                      || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT
                      || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT
                      || event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
                return false;
            }
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            // Back is announced on key-up only, and the event still goes on to EditText's pre-IME
            // handling.
            for (int i=0; i<listeners.size(); i++) {
                listeners.get(i).onBack();
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
