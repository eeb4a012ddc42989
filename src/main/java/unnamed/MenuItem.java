/*
 * Holds one context-menu row's label, id and enabled state, and exposes them through the
 * DropdownItem getters that a dropdown list reads.
 */
package unnamed;

import org.chromium.ui.DropdownItem;

/**
 * One row of the long-press context menu.
 */
public final class MenuItem implements DropdownItem {
    public final String label;
    public final int id;
    public final boolean enabled;
    /**
     * Not final and not set by the constructor, so it starts false until the creator marks a row
     * as a section header.
     */
    public boolean header;

    public MenuItem(String label, int id, boolean enabled) {
        this.label = label;
        this.id = id;
        this.enabled = enabled;
    }

    public String getLabel() {
        return label;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isGroupHeader() {
        return header;
    }
}
