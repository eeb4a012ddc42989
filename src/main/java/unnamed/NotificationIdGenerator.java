package unnamed;

import java.util.ArrayList;

public final class NotificationIdGenerator 
{

    public static ArrayList<String> tags;

    static {
        NotificationIdGenerator.tags = new ArrayList<String>(20);
    }

    /**
     * Each distinct tag keeps its first-seen index for the life of the process. For example, id
     * = 3 and the third distinct tag (index 2) give 3 * 20 + 2 = 62.
     */
    public static int generateId(final int id, final String tag) {
        synchronized (NotificationIdGenerator.class) {
            int indexOf = NotificationIdGenerator.tags.indexOf(tag);
            if (indexOf == -1) {
                indexOf = NotificationIdGenerator.tags.size();
                NotificationIdGenerator.tags.add(tag);
            }
            return id * 20 + indexOf;
        }
    }
}
