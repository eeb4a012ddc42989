/*
 * Runs the action of a tapped popup menu entry. The popup is dismissed first, then the action
 * stored as the second element of the main view's menuItems entry at the tapped position is run.
 */
package com.fenvoro.singletab;

import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

public final class PopupItemClickListener implements AdapterView.OnItemClickListener {
    public final PopupWindow popup;
    public final SingleTabMainView mainView;

    public PopupItemClickListener(SingleTabMainView mainView, PopupWindow popup) {
        this.mainView = mainView;
        this.popup = popup;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        popup.dismiss();
        mainView.menuItems.get(position).second.run();
    }
}
