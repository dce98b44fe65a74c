/*
 * Stand-in for AndroidX Collection's ArrayMap (AndroidX is not available here): a map kept as parallel lists in
 * insertion order; mSize is the number of entries, keyAt/valueAt read them by index.
 */
package collection;

import java.util.ArrayList;

public class ArrayMap<K, V> {
    public int mSize;
    private final ArrayList<K> keys;
    private final ArrayList<V> values;

    public ArrayMap() {
        this(0);
    }

    public ArrayMap(int capacity) {
        keys = new ArrayList<>(capacity);
        values = new ArrayList<>(capacity);
    }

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
        mSize = keys.size();
        return null;
    }

    public K keyAt(int index) {
        return keys.get(index);
    }

    public V valueAt(int index) {
        return values.get(index);
    }
}
