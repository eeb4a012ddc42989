/*
 * Orders files oldest first by last-modified time, and Long.compare avoids the overflow that
 * subtracting the times could cause.
 */
package unnamed;

import java.io.File;
import java.util.Comparator;

public final class FileAgeComparator implements Comparator
{
    @Override
    public final int compare(final Object o, final Object o2) {
        final File file = (File)o;
        final File file2 = (File)o2;
        return Long.compare(file.lastModified(), file2.lastModified());
    }
}
