// Stands in for Chromium's org.chromium.ui.DropdownAdapter.
package org.chromium.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvoro.puffinChatGPT.R;

import java.util.List;
import java.util.Set;

/**
 * Shows DropdownItems as rows: the label (id R.id.dropdown_label), greyed when disabled, bold for
 * a group header, with a divider above each row whose position is in the separators set.
 */
public class DropdownAdapter extends ArrayAdapter<Object> {
    private final Context mContext;
    private final Set<Integer> mSeparators;

    /** items must be DropdownItems; separators may be null. */
    @SuppressWarnings("unchecked")
    public DropdownAdapter(Context context, List<?> items, Set<Integer> separators) {
        super(context, 0, (List<Object>) items);
        mContext = context;
        mSeparators = separators;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout layout = (LinearLayout) convertView;
        if (layout == null) {
            layout = new LinearLayout(mContext);
            layout.setOrientation(LinearLayout.VERTICAL);
            View divider = new View(mContext);
            divider.setBackgroundColor(Color.LTGRAY);
            layout.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(1)));
            TextView label = new TextView(mContext);
            label.setId(R.id.dropdown_label);
            label.setGravity(Gravity.CENTER_VERTICAL);
            label.setMinHeight(dp(48));
            label.setPadding(dp(16), 0, dp(16), 0);
            label.setSingleLine(true);
            label.setEllipsize(TextUtils.TruncateAt.END);
            layout.addView(label, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        DropdownItem item = (DropdownItem) getItem(position);
        boolean separated = mSeparators != null && mSeparators.contains(position);
        layout.getChildAt(0).setVisibility(separated ? View.VISIBLE : View.GONE);
        TextView label = layout.findViewById(R.id.dropdown_label);
        label.setText(item.getLabel());
        label.setEnabled(item.isEnabled());
        label.setTypeface(null, item.isGroupHeader() ? Typeface.BOLD : Typeface.NORMAL);
        return layout;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Always false here, even when every item is enabled, while Chromium's DropdownAdapter
        // reports whether all its items are enabled and none is a group header.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        if (position < 0 || position >= getCount()) return false;
        DropdownItem item = (DropdownItem) getItem(position);
        return item.isEnabled() && !item.isGroupHeader();
    }

    private int dp(int dip) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                mContext.getResources().getDisplayMetrics()));
    }
}
