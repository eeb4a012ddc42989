// Stands in for Chromium's org.chromium.components.autofill.AutofillSuggestion.
package org.chromium.components.autofill;

import org.chromium.ui.DropdownItem;

/** One autofill value offered for a form field, with the id the page gave it. */
public class AutofillSuggestion implements DropdownItem {
    private final String mLabel;
    private final int mSuggestionId;

    public AutofillSuggestion(String label, int suggestionId) {
        mLabel = label;
        mSuggestionId = suggestionId;
    }

    @Override
    public String getLabel() {
        return mLabel;
    }

    public int getSuggestionId() {
        return mSuggestionId;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isGroupHeader() {
        return false;
    }
}
