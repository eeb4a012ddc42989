/*
 * Connects an Android input method to a web page's focused text field: a local Editable mirrors
 * the field, edits from the IME are applied to it through BaseInputConnection and then forwarded
 * to the page through the host bridge, while updateState pushes the page's own text, selection and
 * composition back into it. sendSelectionUpdate is the only place that reports selection and
 * composition to the InputMethodManager; it skips values equal to the cached ones and stays silent
 * while batchEditDepth is above zero, so beginBatchEdit and endBatchEdit calls must be paired. Key
 * events go through sendKeyEvent, which also combines a pending dead-key accent with the next
 * character.
 */
package unnamed;

import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;

import com.fenvoro.lemonade.LemonUtilities;
import com.fenvoro.lemonade.PuffinPage;

public final class ImeInputConnection extends BaseInputConnection {
    public static final int DEFAULT_FLAGS;
    public final Editable editable;
    public final PageInputBridge host;
    public final View view;
    /**
     * Nesting depth of batch edits: beginBatchEdit adds one, endBatchEdit removes one but never
     * goes below zero, and the Next and Previous editor actions reset it to zero.
     */
    public int batchEditDepth = 0;
    /**
     * Accent from a dead key that waits to combine with the next character, or 0 for none; delete
     * keys and every reported selection change clear it.
     */
    public int pendingDeadKey = 0;
    /**
     * The four cached bounds hold the last selection and composing range sent to the input method;
     * -1 is also what getComposingSpanStart and getComposingSpanEnd return when there is no
     * composing span.
     */
    public int cachedSelStart = -1;
    public int cachedSelEnd = -1;
    public int cachedComposingStart = -1;
    public int cachedComposingEnd = -1;
    /**
     * Set by getExtractedText when the IME asks to monitor; while true, each selection report also
     * sends the whole text under extractedTextToken.
     */
    public boolean extractedTextRequested = false;
    public int extractedTextToken = 0;
    /**
     * Cleared only for input types 14 and 15; it decides whether extracted text carries
     * FLAG_SINGLE_LINE.
     */
    public boolean singleLine = true;

    static {
        DEFAULT_FLAGS = 0;
    }

    public ImeInputConnection(View view, PageInputBridge host, Editable editable, EditorInfo outAttrs) {
        // The true argument makes BaseInputConnection act as a full editor working on the Editable
        // returned by getEditable.
        super(view, true);
        this.view = view;
        this.host = host;
        this.editable = editable;

        // Strips the composing spans from the editable.
        BaseInputConnection.removeComposingSpans(editable);

        // These defaults stay for any input type the switch does not list: plain web text, no
        // extract UI and no fullscreen IME.
        outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN;
        outAttrs.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT;

        int inputType = host.textInputType;
        int inputFlags = host.textInputFlags;
        // Flag bit 2 turns off suggestions; cases below that assign inputType outright drop it,
        // while cases using |= and unlisted types keep it.
        if ((inputFlags & 2) != 0) {
            outAttrs.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
        }

        // Each case picks the keyboard class and the Enter-key action shown by the IME.
        switch (inputType) {
            case 1:
                outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_GO;
                // Flag bit 8 stops auto-correct from being added, here and in the multi-line case.
                if ((inputFlags & 8) == 0) {
                    outAttrs.inputType |= InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
                }
                break;
            case 14:
            case 15:
                outAttrs.inputType |= InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
                if ((inputFlags & 8) == 0) {
                    outAttrs.inputType |= InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
                }
                outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_NONE;
                this.singleLine = false;
                break;
            case 2:
                outAttrs.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD;
                outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_GO;
                break;
            case 3:
                outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_SEARCH;
                break;
            case 7:
                outAttrs.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
                outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_GO;
                break;
            case 4:
                outAttrs.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS;
                outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_GO;
                break;
            case 6:
                outAttrs.inputType = InputType.TYPE_CLASS_PHONE;
                outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_NEXT;
                break;
            case 5:
                outAttrs.inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
                outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_NEXT;
                break;
            default:
                break;
        }

        outAttrs.initialSelStart = Selection.getSelectionStart(editable);
        outAttrs.initialSelEnd = Selection.getSelectionEnd(editable);
        // The cache starts equal to the selection given to the IME, so later reports happen only
        // when the selection moves away from it.
        this.cachedSelStart = outAttrs.initialSelStart;
        this.cachedSelEnd = outAttrs.initialSelEnd;
        Selection.setSelection(editable, this.cachedSelStart, this.cachedSelEnd);

        // Report the initial selection to the input method.
        sendSelectionUpdate();
    }

    /**
     * Packs the whole editable as one full replacement: the text, its length as the end offset,
     * the current selection and the single-line flag.
     */
    public final ExtractedText buildExtractedText() {
        ExtractedText extractedText = new ExtractedText();
        extractedText.text = this.editable.toString();
        extractedText.partialEndOffset = this.editable.length();
        // A start offset of -1 marks the text as the whole field, not a partial change.
        extractedText.partialStartOffset = -1;

        extractedText.selectionStart = Selection.getSelectionStart(this.editable);
        extractedText.selectionEnd = Selection.getSelectionEnd(this.editable);
        extractedText.flags = this.singleLine ? ExtractedText.FLAG_SINGLE_LINE : 0;
        return extractedText;
    }

    /**
     * Returns true when it has absorbed an empty commit or composition: with a collapsed selection
     * and a composing span present, it finishes the composition and deletes the span's former text
     * around the cursor inside one batch, so only one selection report goes out at the end. TV
     * builds whose manufacturer is not "AIS" skip this and always get false.
     */
    public final boolean removeEmptyComposing(CharSequence text) {
        if (LemonUtilities.isTvBuild() && !Build.MANUFACTURER.equals("AIS")) {
            return false;
        }
        // Manages the composing span if there is any. If the composing span becomes empty, removes
        // it.
        int selStartPos = Selection.getSelectionStart(editable);
        int selEndPos = Selection.getSelectionEnd(editable);

        int compStartPos = BaseInputConnection.getComposingSpanStart(editable);
        int compEndPos = BaseInputConnection.getComposingSpanEnd(editable);

        if (TextUtils.isEmpty(text) && (selStartPos == selEndPos) && compStartPos != -1
                && compEndPos != -1) {
            beginBatchEdit();
            finishComposingText();

            // Shift the text position before the empty composition.
            int newSelPos = Selection.getSelectionStart(editable);
            // For example, a composing span at 3..7 with the cursor at 7 gives
            // deleteSurroundingText(4, 0); this is the overriding method, so the deletion also
            // reaches the page.
            deleteSurroundingText(newSelPos - compStartPos, compEndPos - newSelPos);
            endBatchEdit();
            return true;
        }
        return false;
    }

    /**
     * Reports selection and composition changes to the input method manager.
     */
    public final void sendSelectionUpdate() {
        // We defer sending the selection update until we are done with the batch.
        if (this.batchEditDepth != 0) return;

        int selStartPos = Selection.getSelectionStart(this.editable);
        int selEndPos = Selection.getSelectionEnd(this.editable);

        int compStartPos = BaseInputConnection.getComposingSpanStart(editable);
        int compEndPos = BaseInputConnection.getComposingSpanEnd(editable);

        // Nothing is sent when selection and composing bounds all equal the last reported ones.
        if (this.cachedSelStart == selStartPos && this.cachedSelEnd == selEndPos
                && this.cachedComposingStart == compStartPos && this.cachedComposingEnd == compEndPos) {
            return;
        }

        this.host.inputMethodManagerWrapper.getInputMethodManager()
                .updateSelection(this.view, selStartPos, selEndPos, compStartPos, compEndPos);

        // If an extracted text update has been requested, send it as well.
        if (this.extractedTextRequested)
        {
            ExtractedText update = buildExtractedText();
            this.host.inputMethodManagerWrapper.getInputMethodManager()
                    .updateExtractedText(this.view, this.extractedTextToken, update);
        }

        // The cache is updated only after an actual report, and any change of selection or
        // composition cancels a pending dead key.
        this.cachedSelStart = selStartPos;
        this.cachedSelEnd = selEndPos;
        this.cachedComposingStart = compStartPos;
        this.cachedComposingEnd = compEndPos;
        this.pendingDeadKey = 0;
    }

    /**
     * Applies the commit locally, reports the new selection, then forwards the text to the page
     * with a last argument that is true only for non-empty text; when removeEmptyComposing absorbs
     * the call, it returns true without sendCompositionToPage.
     */
    @Override
    public final boolean commitText(CharSequence text, int newCursorPosition) {
        if (removeEmptyComposing(text)) {
            return true;
        }
        super.commitText(text, newCursorPosition);
        sendSelectionUpdate();
        return this.host.sendCompositionToPage(text, newCursorPosition, text.length() > 0);
    }

    /**
     * Applies text, selection and composing region received from the page.
     */
    public final void updateState(String text, int selStart, int selEnd, int compStart, int compEnd) {
        // On TV builds whose manufacturer is not "AIS", page states with a non-empty composing
        // range are dropped whole.
        if (LemonUtilities.isTvBuild() && !Build.MANUFACTURER.equals("AIS") && compStart != compEnd) {
            return;
        }
        // Non-breaking spaces are shown as regular spaces.
        String normalizedText = text.replace('\u00a0', ' ');
        // Selection bounds are clamped into 0..length, for example 12 on a 5-character text
        // becomes 5 and -3 becomes 0; composing bounds are only capped at the length, so -1 stays
        // -1.
        int newSelStart = Math.max(0, Math.min(selStart, normalizedText.length()));
        int newSelEnd = Math.max(0, Math.min(selEnd, normalizedText.length()));
        int newCompStart = Math.min(compStart, normalizedText.length());
        int newCompEnd = Math.min(compEnd, normalizedText.length());
        // The text is replaced only when it differs, so an identical update leaves the editable's
        // content as it is.
        if (!this.editable.toString().equals(normalizedText)) {
            this.editable.replace(0, this.editable.length(), normalizedText);
        }
        Selection.setSelection(this.editable, newSelStart, newSelEnd);
        // The composing span is changed only when the new bounds differ from the last reported
        // ones; equal bounds, such as -1 and -1, remove it.
        if (this.cachedComposingStart != newCompStart || this.cachedComposingEnd != newCompEnd) {
            if (newCompStart == newCompEnd) {
                BaseInputConnection.removeComposingSpans(this.editable);
            } else {
                // Calls the base method rather than this class's override, so no
                // setComposingRegion is sent back to the page that supplied this state.
                super.setComposingRegion(newCompStart, newCompEnd);
            }
        }
        sendSelectionUpdate();
    }

    /**
     * Deletes around the selection locally, reports the change, then mirrors it on the page:
     * exactly one character backward or forward goes as a key event, any other lengths go as a
     * direct page deletion between synthetic events 14 and 3. Returns false if the page is gone or
     * either synthetic event fails; the key-event path always returns true.
     */
    @Override
    public final boolean deleteSurroundingText(int beforeLength, int afterLength) {
        boolean result = true;

        int selectEnd;
        int selectStart = Selection.getSelectionStart(this.editable);

        selectEnd = Selection.getSelectionEnd(this.editable);
        int editableCount = this.editable.length();

        // Clamp the lengths to the text around the selection.
        int beforeLength2 = Math.min(beforeLength, selectStart);
        // For example, beforeLength 5 with the selection starting at 2 deletes only 2 characters,
        // and afterLength is likewise capped at the characters after the selection end.
        int afterLength2 = Math.min(afterLength, editableCount - selectEnd);
        super.deleteSurroundingText(beforeLength2, afterLength2);
        sendSelectionUpdate();

        // keyCode stays 0 for all other lengths, and that 0 is what the synthetic events carry.
        int keyCode = 0;
        if (beforeLength == 1 && afterLength == 0) {
            keyCode = KeyEvent.KEYCODE_DEL; // Backspace
        } else if (beforeLength == 0 && afterLength == 1) {
            keyCode = KeyEvent.KEYCODE_FORWARD_DEL; // Forward delete
        }

        if (keyCode != 0) {
            this.host.sendKeyEventWithKeyCode(keyCode, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
        } else {
            result &= this.host.sendSyntheticKeyEvent(14, keyCode, 0);

            PuffinPage page = this.host.pageRef.get();
            // Without a page the result is false, but the second synthetic event is still sent.
            if (page == null) {
                result = false;
            } else {
                // The page gets the clamped lengths, the same amounts removed locally.
                page.deleteSurroundingText(beforeLength2, afterLength2);
            }
            result &= this.host.sendSyntheticKeyEvent(3, keyCode, 0);
        }
        return result;
    }

    @Override
    public final boolean endBatchEdit() {
        // An unmatched call returns false and changes nothing; otherwise the result is true while
        // still nested and false once the outermost batch closes.
        if (this.batchEditDepth == 0) return false;

        this.batchEditDepth--;

        if (this.batchEditDepth == 0) {
            // Update the selection changes that happened in the batch edit.
            sendSelectionUpdate();
        }

        return this.batchEditDepth != 0;
    }

    @Override
    public final boolean finishComposingText() {
        // With no composing span both bounds are -1, and an empty span has equal bounds; either
        // way nothing happens and true is returned.
        if (BaseInputConnection.getComposingSpanStart(this.editable) == BaseInputConnection.getComposingSpanEnd(this.editable)) {
            return true;
        }
        super.finishComposingText();

        sendSelectionUpdate();

        // The host's remembered composition is dropped, and the page is asked to commit with a
        // null argument.
        this.host.lastComposingText = null;
        PuffinPage page = this.host.pageRef.get();
        if (page != null) {
            page.commitText(null);
        }

        return true;
    }

    @Override
    public final Editable getEditable() {
        return this.editable;
    }

    @Override
    public final ExtractedText getExtractedText(ExtractedTextRequest request, int flags) {
        // GET_EXTRACTED_TEXT_MONITOR asks for ongoing updates; the token is kept so that later
        // updates match the request.
        this.extractedTextRequested = (flags & InputConnection.GET_EXTRACTED_TEXT_MONITOR) > 0;

        if (this.extractedTextRequested) {
            // A null request keeps token 0; a call without the monitor flag turns monitoring off
            // again.
            this.extractedTextToken = request != null ? request.token : 0;
        }
        return buildExtractedText();
    }

    @Override
    public final boolean performContextMenuAction(int id) {
        switch (id) {
            case android.R.id.selectAll:
                return true;

            case android.R.id.cut:
                return true;

            case android.R.id.copy:
                return true;

            case android.R.id.paste:
                return true;
        }

        return false;
    }

    @Override
    public final boolean performEditorAction(int actionCode) {
        // Next and previous restart input and drop batch and dead-key state before sending Tab
        // to move focus. The last argument 2 differs for previous.
        if (actionCode == EditorInfo.IME_ACTION_NEXT) {
            this.host.inputMethodManagerWrapper.getInputMethodManager().restartInput(this.view);
            this.batchEditDepth = 0;
            this.pendingDeadKey = 0;
            this.host.sendSyntheticKeyEvent(14, KeyEvent.KEYCODE_TAB, 0);
        } else if (actionCode == EditorInfo.IME_ACTION_PREVIOUS) {
            // On Fire OS builds Previous is consumed and has no effect.
            if (LemonUtilities.isFireOsBuild()) {
                return true;
            }
            this.host.inputMethodManagerWrapper.getInputMethodManager().restartInput(this.view);
            this.batchEditDepth = 0;
            this.pendingDeadKey = 0;
            this.host.sendSyntheticKeyEvent(14, KeyEvent.KEYCODE_TAB, 2);
        } else if (LemonUtilities.isFireOsBuild() && actionCode == EditorInfo.IME_ACTION_GO) {
            this.host.performGoAction();
        } else {
            // Every other action is sent to the page as Enter.
            this.host.sendKeyEventWithKeyCode(KeyEvent.KEYCODE_ENTER, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE | KeyEvent.FLAG_EDITOR_ACTION);
        }
        return true;
    }

    /**
     * Modifier keys go straight to the page. Delete keys are forwarded first and applied locally
     * on key-down only if the page accepts them. Other keys insert their character locally on
     * key-up, combined with a pending dead key where possible, and every non-delete event is
     * passed to the page.
     */
    @Override
    public final boolean sendKeyEvent(KeyEvent event) {
        if (KeyEvent.isModifierKey(event.getKeyCode())) {
            return this.host.sendKeyEvent(0, event);
        }

        int keyCode = event.getKeyCode();

        if (keyCode == KeyEvent.KEYCODE_DEL || keyCode == KeyEvent.KEYCODE_FORWARD_DEL) {
            this.pendingDeadKey = 0;
            if (!this.host.sendKeyEvent(0, event)) {
                return false;
            }
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                    // The base method is used so the deletion is not sent to the page a second
                    // time as a key event.
                    super.deleteSurroundingText(1, 0);
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_FORWARD_DEL) {
                    super.deleteSurroundingText(0, 1);
                }
            }
            return true;
        }

        // getUnicodeChar is 0 for keys with no character and carries the COMBINING_ACCENT bit for
        // dead keys.
        int keyResult = event.getUnicodeChar();

        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                deleteSurroundingText(1, 0);
                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_FORWARD_DEL) {
                deleteSurroundingText(0, 1);
                return true;
            }

            if (keyResult != 0) {
                int selStart = Selection.getSelectionStart(this.editable);
                int selEnd = Selection.getSelectionEnd(this.editable);

                // Orders a backward selection so replace gets start <= end.
                if (selStart > selEnd) {
                    int content = selStart;
                    selStart = selEnd;
                    selEnd = content;
                }
                int deadKey = this.pendingDeadKey;
                int composedChar;
                // For example, with a pending grave accent and the key 'a', getDeadChar gives 'à';
                // with no pending accent, or a pair that does not combine, the plain character is
                // inserted.
                if (deadKey == 0 || (composedChar = KeyEvent.getDeadChar(deadKey, keyResult)) == 0) {
                    composedChar = keyResult;
                }
                this.editable.replace(selStart, selEnd, Character.toString((char) composedChar));
            }
        } else if (event.getAction() == KeyEvent.ACTION_DOWN) {

            // By operator precedence, DPAD_CENTER always takes this path, while ENTER takes it
            // only on non-TV or "AIS" builds.
            if ((!LemonUtilities.isTvBuild() || Build.MANUFACTURER.equals("AIS")) && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
                beginBatchEdit();
                finishComposingText();

                this.host.sendKeyEvent(0, event);

                endBatchEdit();

                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) { // del
                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_FORWARD_DEL) { // forward del
                return true;
            }
        }

        int newDeadKey;
        int currentDeadKey = this.pendingDeadKey;
        if ((KeyCharacterMap.COMBINING_ACCENT & keyResult) != 0) {
            // The character is a dead key; remember it for the next key.
            currentDeadKey = 0;
            // Masking drops the COMBINING_ACCENT bit and keeps the accent for the next key;
            // currentDeadKey is 0, so the page gets the dead key itself with no pending accent.
            newDeadKey = keyResult & KeyCharacterMap.COMBINING_ACCENT_MASK;
        } else if (currentDeadKey != 0) {
            // On key-down, a pair that does not combine drops the pending accent; a pair that does
            // combine deletes one character before the cursor, locally and on the page, before the
            // combined character is inserted on key-up.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (KeyEvent.getDeadChar(currentDeadKey, keyResult) == 0) {
                    currentDeadKey = 0;
                    newDeadKey = 0;
                } else {
                    super.deleteSurroundingText(1, 0);
                    PuffinPage page = this.host.pageRef.get();
                    if (page != null) {
                        page.deleteSurroundingText(1, 0);
                    }
                }
            }

            // The accent is kept through key-down so the key-up insertion above can use it, and is
            // cleared on key-up.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                newDeadKey = 0;
            } else {
                newDeadKey = currentDeadKey;
            }
        } else {
            currentDeadKey = 0;
            newDeadKey = 0;
        }

        // The page gets the event along with the accent that applies to it, or 0 for none.
        this.host.sendKeyEvent(currentDeadKey, event);
        this.pendingDeadKey = newDeadKey;
        return true;
    }

    /**
     * Orders and clips the range before use; for example (9, -2) on a 5-character text becomes
     * 0..5, and an empty result removes the composing span. Returns false without a page, after
     * the local change and report are already done.
     */
    @Override
    public final boolean setComposingRegion(int start, int end) {
        int editableLength = this.editable.length();

        int compStart = Math.min(start, end);
        int compEnd = Math.max(start, end);

        // Clip the composing region to the editable's bounds.
        if (compStart < 0) compStart = 0;
        if (compEnd < 0) compEnd = 0;
        if (compStart > editableLength) compStart = editableLength;
        if (compEnd > editableLength) compEnd = editableLength;

        if (compStart == compEnd) {
            BaseInputConnection.removeComposingSpans(this.editable);
        } else {
            super.setComposingRegion(compStart, compEnd);
        }

        sendSelectionUpdate();

        // The composed substring is kept on the host as lastComposingText, or null for an empty
        // range.
        CharSequence result = null;
        if (compEnd > compStart) {
            result = this.editable.subSequence(compStart, compEnd);
        }

        PuffinPage page = this.host.pageRef.get();
        if (page == null) return false;

        page.setComposingRegion(compStart, compEnd);
        this.host.lastComposingText = result != null ? result.toString() : null;

        return true;
    }

    /**
     * Works like commitText, but the last argument to sendCompositionToPage is always false.
     */
    @Override
    public final boolean setComposingText(CharSequence text, int newCursorPosition) {
        if (removeEmptyComposing(text)) {
            return true;
        }

        super.setComposingText(text, newCursorPosition);
        sendSelectionUpdate();
        return this.host.sendCompositionToPage(text, newCursorPosition, false);
    }

    @Override
    public final boolean setSelection(int start, int end) {
        int length = this.editable.length();

        // Out-of-range requests change nothing and still return true; in-range ones are set
        // locally, reported, then mirrored on the page, with false only when the page is gone.
        if (start < 0 || end < 0 || start > length || end > length) {
            return true;
        }
        super.setSelection(start, end);
        sendSelectionUpdate();
        PuffinPage page = this.host.pageRef.get();
        if (page == null) return false;

        page.setSelection(start, end);
        return true;
    }

    /**
     * Only raises the depth; selection reports wait until endBatchEdit brings it back to zero.
     */
    @Override
    public final boolean beginBatchEdit() {
        this.batchEditDepth++;
        return true;
    }

}
