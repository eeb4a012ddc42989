// Stands in for Chromium's org.chromium.components.autofill.AutofillDelegate.
package org.chromium.components.autofill;

/** Told what the user does with an AutofillPopup. */
public interface AutofillDelegate {
    /** The popup was closed. */
    void dismissed();

    /** The suggestion at listIndex (in the array given to filterAndShow) was picked. */
    void suggestionSelected(int listIndex);
}
