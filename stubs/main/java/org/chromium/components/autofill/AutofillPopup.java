// Stands in for Chromium's org.chromium.components.autofill.AutofillPopup.
package org.chromium.components.autofill;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import java.util.Arrays;

import org.chromium.ui.DropdownAdapter;
import org.chromium.ui.DropdownPopupWindow;

/** Shows autofill suggestions under the anchor view and reports picks and closing to the delegate. */
public class AutofillPopup extends DropdownPopupWindow
        implements AdapterView.OnItemClickListener, PopupWindow.OnDismissListener {
    private final Context mContext;
    private final AutofillDelegate mDelegate;

    public AutofillPopup(Context context, View anchorView, AutofillDelegate delegate) {
        super(context, anchorView);
        mContext = context;
        mDelegate = delegate;
        setOnItemClickListener(this);
        setOnDismissListener(this);
    }

    /** Shows the suggestions, replacing any shown; with selected, the first one starts selected. */
    public void filterAndShow(AutofillSuggestion[] suggestions, boolean selected) {
        // Separator entries stay ordinary rows here, while Chromium drops them and draws dividers
        // in their place.
        setAdapter(new DropdownAdapter(mContext, Arrays.asList(suggestions), null));
        show();
        if (selected && suggestions.length > 0) setSelection(0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mDelegate.suggestionSelected(position);
    }

    @Override
    public void onDismiss() {
        mDelegate.dismissed();
    }
}
