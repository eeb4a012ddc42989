package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Selection;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;

import com.fenvoro.lemonade.PuffinPage;

import java.lang.ref.WeakReference;

/**
 * Joins the soft keyboard to the page's focused text field: holds the field's state, shows and
 * hides the keyboard, and sends compositions and keys to the page.
 */
public final class PageInputBridge {
    /**
     * -1 means no focused text node; resetInput sets it back to -1.
     */
    public long nodeId = -1;
    public int textInputType;
    public int textInputFlags;
    public int maxLength;
    public ImeInputConnection inputConnection;
    public final Editable inputState = Editable.Factory.getInstance().newEditable("");
    /**
     * Weak, so the bridge does not keep the page alive; once the page is gone, sending returns
     * false and showing or hiding does nothing.
     */
    public final WeakReference<PuffinPage> pageRef;
    public String lastComposingText;
    /**
     * Bound to the main looper, so hideRunnable runs on the UI thread whichever thread posts it.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final InputManagerHolder inputMethodManagerWrapper;
    public final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            setKeyboardVisible(false);
        }
    };

    public PageInputBridge(PuffinPage page, Context context) {
        pageRef = new WeakReference<>(page);
        inputMethodManagerWrapper = new InputManagerHolder(context);
        // The caret starts at 0, so a key typed before the page first reports the field edits there.
        Selection.setSelection(inputState, 0);
    }

    /**
     * -1 means no focused text node.
     */
    public static boolean isValidNode(long nodeId) {
        return nodeId != -1;
    }

    public final void setKeyboardVisible(boolean visible) {
        PuffinPage page = pageRef.get();
        if (page == null) {
            return;
        }
        View view = page.contentView;
        // restartInput makes the input method ask the view for a new connection, for the new field
        // or for none.
        inputMethodManagerWrapper.getInputMethodManager().restartInput(view);
        if (visible) {
            // Focus comes first because the input method shows the keyboard only for the focused
            // view.
            view.requestFocus();
            inputMethodManagerWrapper.getInputMethodManager().showSoftInput(view, 0);
        } else {
            inputMethodManagerWrapper.getInputMethodManager().hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Forgets the focused field and hides the keyboard.
     */
    public final void resetInput() {
        nodeId = -1;
        textInputType = 0;
        textInputFlags = 0;
        lastComposingText = null;
        // Any hide still pending is dropped, and the keyboard is hidden right away instead.
        handler.removeCallbacks(hideRunnable);
        setKeyboardVisible(false);
    }

    /**
     * A commit confirms the text into the field; otherwise it becomes the field's composition.
     */
    public final boolean sendCompositionToPage(CharSequence text, int newCursorPosition, boolean isCommit) {
        PuffinPage page = pageRef.get();
        if (page == null) {
            return false;
        }
        if (isCommit) {
            page.commitText(text.toString());
            // A commit ends the composition, so no composing text is left.
            lastComposingText = null;
        } else {
            page.setComposition(newCursorPosition, text.toString());
            lastComposingText = text.toString();
        }
        return true;
    }

    /**
     * Sends an Android key event as a page key event (1 down, 3 up; modifiers 4 Ctrl, 2 Shift)
     * with the character it types, combined with deadKey when there is one.
     */
    public final boolean sendKeyEvent(int deadKey, KeyEvent event) {
        PuffinPage page = pageRef.get();
        if (page == null) {
            return false;
        }
        int type = event.getAction() == KeyEvent.ACTION_DOWN ? 1 : 3;
        int modifiers = (event.isCtrlPressed() ? 4 : 0) | (event.isShiftPressed() ? 2 : 0);
        // The mask strips the dead-key flag and leaves the accent itself; if deadKey is an accent
        // and this key is 'e', the two combine into 'é', otherwise the plain character is kept.
        int unicodeChar = event.getUnicodeChar() & KeyCharacterMap.COMBINING_ACCENT_MASK;
        if (deadKey != 0 && KeyEvent.getDeadChar(deadKey, unicodeChar) != 0) {
            unicodeChar = KeyEvent.getDeadChar(deadKey, unicodeChar);
        }
        // A key with no character sends empty text.
        page.sendKeyboardEvent(type, event.getKeyCode(), modifiers, unicodeChar != 0 ? String.valueOf((char) unicodeChar) : "");
        return true;
    }

    /**
     * Sends a down and up of keyCode, as the soft keyboard would (flags are KeyEvent flags).
     */
    public final boolean sendKeyEventWithKeyCode(int keyCode, int flags) {
        long eventTime = SystemClock.uptimeMillis();
        boolean sent = sendKeyEvent(0, new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, keyCode, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0, flags));
        // The up is sent even when the down failed; the result is true only if both were sent.
        return sendKeyEvent(0, new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_UP, keyCode, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0, flags)) && sent;
    }

    public final boolean sendSyntheticKeyEvent(int type, int keyCode, int modifiers) {
        PuffinPage page = pageRef.get();
        if (page == null) {
            return false;
        }
        page.sendKeyboardEvent(type, keyCode, modifiers, "");
        return true;
    }

    /**
     * The keyboard's Go key: Enter to the page, then the keyboard closes.
     */
    public final void performGoAction() {
        sendKeyEventWithKeyCode(KeyEvent.KEYCODE_ENTER, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE | KeyEvent.FLAG_EDITOR_ACTION);
        // The keyboard hides even if Enter could not be sent.
        setKeyboardVisible(false);
    }
}
