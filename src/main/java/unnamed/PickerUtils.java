package unnamed;

import android.widget.DatePicker;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Sets up a DatePicker on a date clamped to [min, max] and limits the picker to that range.
 */
public final class PickerUtils {
    public static void initDatePicker(DatePicker picker, DatePicker.OnDateChangedListener listener, int year, int month, int day,
            int hour, int minute, long minMillis, long maxMillis) {
        // A cleared UTC calendar keeps the millisecond value free of the device zone and of stray
        // fields.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal.clear();
        cal.set(year, month, day, hour, minute, 0);
        long millis = cal.getTimeInMillis();
        // Clamping moves an out-of-range date to the nearest bound. When min is above max, a date
        // below min goes to min.
        if (millis < minMillis) {
            cal.setTimeInMillis(minMillis);
        } else if (millis > maxMillis) {
            cal.setTimeInMillis(maxMillis);
        }
        picker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), listener);
        // An empty or inverted range leaves the picker's own limits.
        if (minMillis < maxMillis) {
            picker.setMinDate(minMillis);
            picker.setMaxDate(maxMillis);
        }
    }
}
