/*
 * Shows a month picker and a year picker side by side and reports the chosen year and zero-based
 * month to a callback. The result stays within a range counted in months from January 1970. The
 * constructor narrows that range and sets the year picker's bounds from it. onClick turns the two
 * pickers back into a month count, clamps it again and splits it into year and month.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.DateFormatSymbols;

/**
 * Month-and-year dialog. min and max are months since January 1970.
 */
public final class MonthDialog extends AlertDialog implements DialogInterface.OnClickListener {
    public final PickerCallbacks.Callback callback;
    public final int minMonths;
    public final int maxMonths;
    public final NumberPicker monthPicker;
    public final NumberPicker yearPicker;

    public MonthDialog(Context context, PickerCallbacks.Callback callback, int year, int month, double min, double max) {
        super(context, 0);
        this.callback = callback;
        // Unbounded inputs are limited to years 1..9999.
        minMonths = (int) Math.max(min, (1 - 1970) * 12);
        // The upper bound is December 9999: (9999 - 1970) * 12 + 11 = 96359 months. The lower
        // bound is January of year 1: (1 - 1970) * 12 = -23628.
        maxMonths = (int) Math.min(max, (9999 - 1970) * 12 + 11);
        LinearLayout layout = new LinearLayout(context);
        monthPicker = new NumberPicker(context);
        monthPicker.setMinValue(0);
        monthPicker.setMaxValue(11);
        monthPicker.setDisplayedValues(new DateFormatSymbols().getShortMonths());
        monthPicker.setValue(month);
        layout.addView(monthPicker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        yearPicker = new NumberPicker(context);
        // floorDiv rounds negative counts downward: a min of -1 month gives 1970 + (-1) = 1969,
        // where plain division would give 0 and so 1970.
        yearPicker.setMinValue(1970 + Math.floorDiv(minMonths, 12));
        yearPicker.setMaxValue(1970 + Math.floorDiv(maxMonths, 12));
        yearPicker.setValue(year);
        layout.addView(yearPicker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        setView(layout);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int months = (yearPicker.getValue() - 1970) * 12 + monthPicker.getValue();
        // The year picker allows every month of its edge years. For example, if min falls in
        // March, a January pick in that year is raised to min here.
        months = Math.max(minMonths, Math.min(maxMonths, months));
        // For example, months = -1 becomes year 1970 + floorDiv(-1, 12) = 1969 and month
        // floorMod(-1, 12) = 11, which is December.
        callback.onValueSet(1970 + Math.floorDiv(months, 12), Math.floorMod(months, 12));
    }
}
