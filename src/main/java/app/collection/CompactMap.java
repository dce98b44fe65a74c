package app.collection;

import java.util.ArrayList;

/** A small map kept as two parallel lists in insertion order; indexOfKey gives a key's position or -1. */
public final class CompactMap<K, V> {
    private final ArrayList<K> keys = new ArrayList<>();
    private final ArrayList<V> values = new ArrayList<>();

    public int indexOfKey(Object key) {
        return keys.indexOf(key);
    }

    public V put(K key, V value) {
        int index = keys.indexOf(key);
        if (index >= 0) {
            return values.set(index, value);
        }
        keys.add(key);
        values.add(value);
        return null;
    }

    public V getOrDefault(Object key, V defaultValue) {
        int index = keys.indexOf(key);
        return index >= 0 ? values.get(index) : defaultValue;
    }

    public int size() {
        return keys.size();
    }
}
