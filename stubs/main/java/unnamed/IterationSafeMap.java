package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stands in for androidx.arch.core's SafeIterableMap as the copied SavedStateRegistry uses it: a
 * map in insertion order whose iterators stay valid while entries are added or removed.
 */
public class IterationSafeMap<K, V> {
    public final LinkedHashMap<K, V> entries = new LinkedHashMap<>();
    public final WeakHashMap<EntryIterator, Boolean> iterators = new WeakHashMap<>();

    /** Walks the entries as they were when it was made, so changes to the map don't break it. */
    public final class EntryIterator implements Iterator<Map.Entry<K, V>> {
        /**
         * Unlike SafeIterableMap, this snapshot never sees later removals or additions.
         */
        public final Iterator<Map.Entry<K, V>> snapshot = new ArrayList<>(entries.entrySet()).iterator();

        @Override
        public boolean hasNext() {
            return snapshot.hasNext();
        }

        @Override
        public Map.Entry<K, V> next() {
            return snapshot.next();
        }
    }
}
