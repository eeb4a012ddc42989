/*
 * Keeps three public timestamps for the last fetch, update and sync, and offers a static check of
 * whether a yyyy-MM-dd string falls within a date range.
 */
package unnamed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

final public class DateTracker {

    public static DateTracker instance;

    public static boolean isDateInRange(String date, Date from, Date to) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        try {
            Date date2 = sdf.parse(date);
            // Both bounds are inclusive and a null bound leaves that side open; a date equal to
            // from passes because it is not before it.
            if ((from == null || !date2.before(from)) &&
                    !(to != null && date2.after(to)))
                return true;
            else
                return false;
        } catch (ParseException e) {
            // Text that does not parse as yyyy-MM-dd counts as out of range.
            return false;
        }
    }

    public long lastFetchTime = 0;
    public long lastUpdateTime = 0;
    public long lastSyncTime = 0;
}
