/*
 * A dialog with week and year NumberPickers for choosing a week. When onClick runs, CalendarUtils
 * turns the pair into a Calendar. If min and max form a range and the calendar falls outside it,
 * the calendar is moved to the nearer bound. The callback then receives that calendar's week-based
 * year and WEEK_OF_YEAR.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * ISO week-and-year dialog. min and max are milliseconds (UTC) of a week's Monday.
 */
public final class WeekDialog extends AlertDialog implements DialogInterface.OnClickListener {
    public final PickerCallbacks.Callback callback;
    public final double min;
    public final double max;
    public final NumberPicker weekPicker;
    public final NumberPicker yearPicker;

    public WeekDialog(Context context, PickerCallbacks.Callback callback, int year, int week, double min, double max) {
        super(context, 0);
        this.callback = callback;
        this.min = min;
        this.max = max;
        LinearLayout layout = new LinearLayout(context);
        weekPicker = new NumberPicker(context);
        weekPicker.setMinValue(1);
        weekPicker.setMaxValue(53);
        weekPicker.setValue(week);
        layout.addView(weekPicker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        yearPicker = new NumberPicker(context);
        // Years 1 to 9999 are offered; the bounds check on click is what enforces min and max.
        yearPicker.setMinValue(1);
        yearPicker.setMaxValue(9999);
        yearPicker.setValue(year);
        layout.addView(yearPicker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        setView(layout);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Week 53 of a 52-week year rolls into week 1 of the next; out-of-range picks snap to
        // the nearest bound.
        Calendar cal = CalendarUtils.weekCalendar(yearPicker.getValue(), weekPicker.getValue());
        // The time is held as a double so it compares directly with min and max, which are
        // doubles.
        double millis = cal.getTimeInMillis();
        // The bounds apply only when min < max; otherwise any pick is kept. A pick before min
        // becomes min, which is a Monday, so the reported week is the first one allowed.
        if (min < max && (millis < min || millis > max)) {
            cal.setTimeInMillis((long) (millis < min ? min : max));
        }
        // The year comes from CalendarUtils.weekYear rather than Calendar.YEAR, because a week's
        // Monday can fall in the previous calendar year, such as a week 1 that starts in late
        // December.
        callback.onValueSet(CalendarUtils.weekYear(cal), cal.get(Calendar.WEEK_OF_YEAR));
    }
}
