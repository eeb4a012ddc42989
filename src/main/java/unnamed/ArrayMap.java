/*
 * Adds the java.util.Map view methods on top of the array storage in BaseArrayMap. entrySet,
 * keySet and values each create one CollectionsHelper bound to this map on first use, then cache
 * their view object in it, so repeated calls return the same view instance. putAll grows the
 * storage once and then copies each entry through put.
 */
package unnamed;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public final class ArrayMap<K, V> extends BaseArrayMap<K, V> implements Map<K, V> {
	/**
	 * Null until the first call to any view method. After that it is shared by all three views,
	 * which keep their cached objects in it.
	 */
	public CollectionsHelper collectionsHelper;

	public ArrayMap() {
		super();
	}

	public ArrayMap(int capacity) {
		super(capacity);
	}

	@Override
	public Set<Entry<K, V>> entrySet() {
		if (collectionsHelper == null) {
			collectionsHelper = new CollectionsHelper(this);
		}

		MapCollections collections = collectionsHelper;
		if (collections.mEntrySet == null) {
			collections.mEntrySet = collections.new EntrySet();
		}
		return collections.mEntrySet;
	}

	@Override
	public Set<K> keySet() {
		if (collectionsHelper == null) {
			collectionsHelper = new CollectionsHelper(this);
		}

		MapCollections collections = collectionsHelper;
		if (collections.mKeySet == null) {
			collections.mKeySet = collections.new KeySet();
		}
		return collections.mKeySet;
	}

	@Override
	public void putAll(Map<? extends K, ? extends V> map) {
		int oldSize = size;
		int newSize = map.size();
		// Asks for room for both sizes added together. This is an upper bound, since put only
		// overwrites on duplicate keys: 3 entries plus 4 asks for 7 even if only 5 distinct keys
		// result.
		ensureCapacity(oldSize + newSize);

		for (Entry<? extends K, ? extends V> entry : map.entrySet()) {
			this.put(entry.getKey(), entry.getValue());
		}
	}

	@Override
	public Collection<V> values() {
		if (collectionsHelper == null) {
			collectionsHelper = new CollectionsHelper(this);
		}

		MapCollections collections = collectionsHelper;
		if (collections.mValues == null) {
			collections.mValues = collections.new ValuesCollection();
		}
		return collections.mValues;
	}
}
