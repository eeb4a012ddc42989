package unnamed;

import androidx.collection.SimpleArrayMap;

/**
 * Stands in for androidx.collection's SimpleArrayMap (R8-renamed) as ArrayMap uses it: the served
 * SimpleArrayMap, with its entry count also kept in the public size field after every change.
 */
public class BaseArrayMap<K, V> extends SimpleArrayMap<K, V> {
    public int size;

    public BaseArrayMap() {
    }

    public BaseArrayMap(int capacity) {
        super(capacity);
    }

    @Override
    public V put(K key, V value) {
        V old = super.put(key, value);
        size = size();
        return old;
    }

    @Override
    public void putAll(SimpleArrayMap<? extends K, ? extends V> map) {
        super.putAll(map);
        size = size();
    }

    // remove(Object) goes through removeAt.
    @Override
    public V removeAt(int index) {
        V old = super.removeAt(index);
        size = size();
        return old;
    }

    @Override
    public void clear() {
        super.clear();
        size = 0;
    }
}
