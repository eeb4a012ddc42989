package unnamed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The client's data-usage counters as last logged, so each log adds only the usage since then.
 */
public final class DataUsageLogger {
    public static DataUsageLogger instance;

    public long clientDataUsage;
    public long lastClientDataUsage;
    public long lastServerDataUsage;

    /**
     * Whether a "yyyy-MM-dd" date lies within [from, to]; a null bound leaves that side open and
     * an unparsable date is out of range.
     */
    public static boolean isInRange(String date, Date from, Date to) {
        Date day;
        try {
            // Each call builds its own formatter, since a shared SimpleDateFormat is not
            // thread-safe. Dates are parsed in the default time zone.
            day = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(date);
        } catch (ParseException e) {
            return false;
        }
        // Both bounds are inclusive: a day equal to from or to is in range.
        return (from == null || !day.before(from)) && (to == null || !day.after(to));
    }
}
