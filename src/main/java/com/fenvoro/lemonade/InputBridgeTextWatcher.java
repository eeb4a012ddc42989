/*
 * Turns edits in the input bridge's field into single-character commits to the owner's weakly held
 * callback, sending "\b" for each deleted character. The last seen text is kept in the owner's
 * pendingText, so a pure append or truncation sends only the difference. After each change the
 * field is kept non-empty and the cursor is moved to its end. Nothing is forwarded while
 * ignoreTextChange is set or after the callback has been collected.
 */
package com.fenvoro.lemonade;

import android.text.Editable;
import android.text.TextWatcher;

public final class InputBridgeTextWatcher implements TextWatcher {

    public final InputBridgeView owner;

    public InputBridgeTextWatcher(InputBridgeView owner) {
        this.owner = owner;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        String inputString = s.toString();

        // An edit at position 0 that removes nothing is dropped, as is the space put into an
        // emptied field below.
        if (start == 0 && before == 0)
            return;

        if (owner.ignoreTextChange)
            return;

        InputBridgeView.InputCallback changedCallback = null;
        if (owner.listener != null) {
            changedCallback = (InputBridgeView.InputCallback) owner.listener.get();
        }

        if (changedCallback == null)
            return;

        // When the new text only extends or truncates the pending text, commit just the difference
        boolean skipCommit = false;
        if (owner.pendingText != null && !owner.pendingText.isEmpty()) {
            // Example: pendingText "ab" with new text "abcd" commits "c" and then "d". Identical
            // text also matches here and commits nothing.
            if (inputString.indexOf(owner.pendingText, 0) == 0) {
                for (int i = owner.pendingText.length(); i < inputString.length(); ++i) {
                    changedCallback.onTextCommitted(inputString.substring(i, i + 1));
                }
                skipCommit = true;
            } else if (owner.pendingText.indexOf(inputString, 0) == 0) {
                for (int i = inputString.length(); i < owner.pendingText.length(); ++i) {
                    changedCallback.onTextCommitted("\b");
                }
                skipCommit = true;
            }
        }

        // Updated before the early return so the next change is compared with this text.
        owner.pendingText = inputString;
        if (skipCommit) {
            return;
        }

        // Otherwise the edit is replayed literally. Example: replacing 2 characters with "xyz"
        // sends "\b" twice, then "x", "y" and "z".
        for (int i = 0; i < before; ++i) {
            changedCallback.onTextCommitted("\b");
        }

        CharSequence replacement = s.subSequence(start, start + count);
        String replacementStr = replacement.toString();
        for (int i = 0; i < replacementStr.length(); ++i) {
            changedCallback.onTextCommitted(replacementStr.substring(i, i + 1));
        }
    }

    @Override
    public final void afterTextChanged(Editable s) {
        if (owner.ignoreTextChange)
            return;
        int textLength = s.length();
        // An emptied field is refilled with a single space.
        if (textLength == 0) {
            owner.inputField.setText(" ");
        } else {
            // Puts the cursor after the last character.
            owner.inputField.setSelection(textLength);
        }
    }
}
