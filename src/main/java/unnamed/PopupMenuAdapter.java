/*
 * Adapts a <select> element's options for a dialog list, using the platform's single-choice or
 * multi-choice row layout. Group labels lose their check mark and get their own view type, so
 * recycled rows of the two kinds don't mix. Only enabled options can be picked.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

/**
 * Rows of a page's <select> popup. Item types: 0 group label, 1 disabled option, 2 option.
 */
public final class PopupMenuAdapter extends ArrayAdapter<String> {
    /**
     * enabledItems and itemTypes are indexed by the same positions as items, so each must be at
     * least as long as items.
     */
    public final boolean[] enabledItems;
    public final int[] itemTypes;
    public final boolean allowMultiple;

    public PopupMenuAdapter(Context context, String[] items, boolean[] enabledItems, int[] itemTypes, boolean allowMultiple) {
        super(context, allowMultiple ? android.R.layout.select_dialog_multichoice : android.R.layout.select_dialog_singlechoice, items);
        this.enabledItems = enabledItems;
        this.itemTypes = itemTypes;
        this.allowMultiple = allowMultiple;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // Group labels have no check mark; getItemViewType keeps their rows apart from options.
        if (itemTypes[position] == 0 && view instanceof CheckedTextView) {
            ((CheckedTextView) view).setCheckMarkDrawable(null);
        }
        // The enabled look follows isEnabled, so labels and disabled options appear greyed even
        // when a row is recycled.
        view.setEnabled(isEnabled(position));
        return view;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return itemTypes[position] == 0 ? 0 : 1;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false tells the list that some rows can't be selected, so it checks isEnabled
        // for each row.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // For example, a type 2 option with enabledItems false returns false. A type 0 label or a
        // type 1 row returns false whatever enabledItems holds.
        return itemTypes[position] == 2 && enabledItems[position];
    }
}
