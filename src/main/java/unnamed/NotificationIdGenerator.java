package unnamed;

import java.util.ArrayList;

public final class NotificationIdGenerator 
{

    public static ArrayList<String> arraylist;

    static {
        NotificationIdGenerator.arraylist = new ArrayList<String>(20);
    }

    /**
     * Each distinct string keeps its first-seen index for the life of the process. For example, i
     * = 3 and the third distinct string (index 2) give 3 * 20 + 2 = 62.
     */
    public static int encodeString(final int i, final String s) {
        synchronized (NotificationIdGenerator.class) {
            int indexOf = NotificationIdGenerator.arraylist.indexOf(s);
            if (indexOf == -1) {
                indexOf = NotificationIdGenerator.arraylist.size();
                NotificationIdGenerator.arraylist.add(s);
            }
            return i * 20 + indexOf;
        }
    }
}
