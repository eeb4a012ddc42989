// Stands in for Chromium's org.chromium.ui.DropdownItem.
package org.chromium.ui;

/** One row of a DropdownAdapter. */
public interface DropdownItem {
    String getLabel();

    /** A disabled item is shown greyed out and can't be clicked. */
    boolean isEnabled();

    /** A group header is shown in bold and can't be clicked. */
    boolean isGroupHeader();
}
