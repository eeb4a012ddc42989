package unnamed;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Builds the calendar for a month input, whose value is months since January 1970.
 */
public final class CalendarFactory {
    public static Calendar fromMonths(double months) {
        int value = (int) months;
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal.clear();
        // Floor division keeps negative values right: -1 gives 1969, month 11 (December).
        cal.set(1970 + Math.floorDiv(value, 12), Math.floorMod(value, 12), 1);
        return cal;
    }
}
