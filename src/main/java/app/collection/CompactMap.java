package app.collection;

import collection.ArrayMap;

/** A small map kept as two parallel lists in insertion order (the ArrayMap's); indexOfKey gives a key's position or -1. */
public final class CompactMap<K, V> extends ArrayMap<K, V> {

    public V getOrDefault(Object key, V defaultValue) {
        int index = indexOfKey(key);
        return index >= 0 ? valueAt(index) : defaultValue;
    }
}
