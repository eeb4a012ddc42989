/*
 * Hosts a transparent text field with no cursor that receives soft-keyboard input and passes it to
 * a weakly held InputCallback. showKeyboard, only while a live callback is set, posts a task that
 * resets the field, focuses it and asks the input method to show. hideKeyboard hides the input
 * method and drops the callback, so Enter and arrow events go nowhere until a new listener is
 * assigned. Typed text goes to InputBridgeTextWatcher, while Enter, arrows and Back arrive through
 * the ImeKeyListener methods.
 */
package com.fenvoro.lemonade;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

// Invisible input field used to bring up the soft keyboard and forward its input to the listener.
public final class InputBridgeView extends FrameLayout implements TextInputEditText.ImeKeyListener {

    public static final int NONE = 0;
    /**
     * Weak, so this view does not keep the callback alive; a callback that has been collected acts
     * like none.
     */
    public WeakReference<InputCallback> listener;
    public TextInputEditText inputField;
    /**
     * Bound to the looper of the thread that constructs the view; showKeyboard's work runs there
     * later.
     */
    public Handler handler = new Handler();
    /**
     * True only while resetText's own setText runs; the watcher is given this view and can read
     * the flag.
     */
    public boolean ignoreTextChange;
    public String pendingText;

    public interface InputCallback {
        void onTextCommitted(String text);
        void onKeyEvent(KeyEvent event);
    }

    public InputBridgeView(Context activity) {
        super(activity);
        if (inputField != null) {
            removeView(inputField);
        }
        inputField = new TextInputEditText(getContext());
        inputField.setTextSize(12);
        inputField.setTextColor(Color.TRANSPARENT);
        inputField.setHighlightColor(Color.TRANSPARENT);
        inputField.setBackgroundColor(Color.TRANSPARENT);
        inputField.setCursorVisible(false);
        // Registers this view for the Enter, Back, Tab and arrow callbacks from the field.
        inputField.listeners.add(this);
        inputField.addTextChangedListener(new InputBridgeTextWatcher(this));
        LayoutParams lp = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        lp.rightMargin = 0;
        addView(inputField, lp);
        resetText();
    }

    // Swallow all key events while the Ctrl key is held.
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.isCtrlPressed()) {
            return true; // consumed.
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // On TV builds, releasing the back key hides the keyboard.
        if (LemonUtilities.isTvBuild() && event.getAction() == KeyEvent.ACTION_UP
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK && hideKeyboard()) {
            return true; // consumed.
        }
        return super.dispatchKeyEventPreIme(event);
    }

    public final boolean hideKeyboard() {
        // True only when the field exists and the input method reports that it hid; the listener
        // is cleared either way.
        boolean hidKeyboard = inputField != null && ((InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(inputField.getWindowToken(), 0);
        listener = null;
        return hidKeyboard;
    }

    @Override
    public void onArrowKey(KeyEvent event) {
        InputCallback cb = listener != null ? listener.get() : null;
        if (cb != null) {
            cb.onKeyEvent(event);
        }
    }

    @Override
    public void onTab() {

    }

    @Override
    public void onBack() {
        hideKeyboard();
    }

    @Override
    public void onEnter() {
        // The field is reset before the newline is committed, so the callback sees the field
        // already back to its single space.
        resetText();
        InputCallback cb = listener != null ? listener.get() : null;
        if (cb != null) {
            cb.onTextCommitted("\n");
        }
    }

    public final void resetText() {
        ignoreTextChange = true;
        // Leaves the field holding one space with the cursor after it, and clears pendingText.
        inputField.setText(" ");
        ignoreTextChange = false;
        inputField.setSelection(1);
        pendingText = null;
    }

    public final void showKeyboard() {
        if (listener != null && listener.get() != null) {
            // Deferred to the handler; the listener is checked when the task is posted, not when
            // it runs.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    resetText();
                    inputField.requestFocus();
                    ((InputMethodManager) getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE)).showSoftInput(inputField, 0);
                }
            });
        }
    }
}
