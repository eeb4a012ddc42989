package unnamed;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * ISO weeks: Monday start, the first week of a year has at least four days.
 */
public final class CalendarUtils {
    public static Calendar weekCalendar(int year, int week) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // clear() drops the current time, so the result is 00:00 UTC on that week's Monday.
        cal.clear();
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        cal.setMinimalDaysInFirstWeek(4);
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.WEEK_OF_YEAR, week);
        cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        return cal;
    }

    /**
     * The year the calendar's week belongs to, which differs from its calendar year around New Year.
     */
    public static int weekYear(Calendar cal) {
        int year = cal.get(Calendar.YEAR);
        int week = cal.get(Calendar.WEEK_OF_YEAR);
        int month = cal.get(Calendar.MONTH);
        // January days can belong to the last week of the year before, e.g. week 53.
        if (month == Calendar.JANUARY && week >= 52) {
            return year - 1;
        }
        // Late December days can fall in week 1 of the next year.
        if (month == Calendar.DECEMBER && week == 1) {
            return year + 1;
        }
        return year;
    }
}
