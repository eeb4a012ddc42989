package unnamed;

import androidx.collection.SimpleArrayMap;

/**
 * Stands in for the anonymous MapCollections of androidx.collection's ArrayMap (R8-renamed) as
 * ArrayMap uses it: the holder of that map's entry, key and value views.
 */
public final class CollectionsHelper<K, V> extends MapCollections<K, V> {
    public CollectionsHelper(SimpleArrayMap<K, V> map) {
        super(map);
    }
}
