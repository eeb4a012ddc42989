// Stands in for Chromium's org.chromium.ui.DropdownPopupWindow.
package org.chromium.ui;

import android.content.Context;
import android.view.View;
import android.widget.ListPopupWindow;

/** A list popup below an anchor view that leaves the keyboard up while it shows. */
public class DropdownPopupWindow extends ListPopupWindow {
    public DropdownPopupWindow(Context context, View anchorView) {
        super(context);
        setAnchorView(anchorView);
        setInputMethodMode(INPUT_METHOD_NEEDED);
    }
}
