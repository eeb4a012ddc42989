/*
 * Gives live key, value and entry views of a SimpleArrayMap, whose iterators walk its indices;
 * iterator remove steps the index back.
 */
package unnamed;

import androidx.collection.SimpleArrayMap;

import java.util.AbstractCollection;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Stands in for androidx.collection's MapCollections (package-private, R8-renamed) as ArrayMap
 * uses it: live entry, key and value views of an array map, read and written through its index
 * methods; removing through an iterator removes from the map.
 */
public abstract class MapCollections<K, V> {
    public Set<Map.Entry<K, V>> mEntrySet;
    public Set<K> mKeySet;
    public Collection<V> mValues;
    final SimpleArrayMap<K, V> map;

    MapCollections(SimpleArrayMap<K, V> map) {
        this.map = map;
    }

    abstract class ArrayIterator<T> implements Iterator<T> {
        int index;
        boolean canRemove;

        abstract T get(int index);

        @Override
        public boolean hasNext() {
            return index < map.size();
        }

        @Override
        public T next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            canRemove = true;
            return get(index++);
        }

        @Override
        public void remove() {
            if (!canRemove) {
                throw new IllegalStateException();
            }
            canRemove = false;
            map.removeAt(--index);
        }
    }

    public final class EntrySet extends AbstractSet<Map.Entry<K, V>> {
        @Override
        public Iterator<Map.Entry<K, V>> iterator() {
            // Each entry copies its key and value when made, unlike androidx's entries, which read
            // the map at their index.
            return new ArrayIterator<Map.Entry<K, V>>() {
                @Override
                Map.Entry<K, V> get(int index) {
                    // setValue on an entry writes the new value into the map.
                    return new AbstractMap.SimpleEntry<K, V>(map.keyAt(index), map.valueAt(index)) {
                        @Override
                        public V setValue(V value) {
                            map.put(getKey(), value);
                            return super.setValue(value);
                        }
                    };
                }
            };
        }

        @Override
        public int size() {
            return map.size();
        }
    }

    public final class KeySet extends AbstractSet<K> {
        @Override
        public Iterator<K> iterator() {
            return new ArrayIterator<K>() {
                @Override
                K get(int index) {
                    return map.keyAt(index);
                }
            };
        }

        @Override
        public boolean contains(Object key) {
            return map.containsKey(key);
        }

        @Override
        public int size() {
            return map.size();
        }
    }

    public final class ValuesCollection extends AbstractCollection<V> {
        @Override
        public Iterator<V> iterator() {
            return new ArrayIterator<V>() {
                @Override
                V get(int index) {
                    return map.valueAt(index);
                }
            };
        }

        @Override
        public int size() {
            return map.size();
        }
    }
}
