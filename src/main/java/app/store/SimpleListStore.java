/*
 * Keeps at most capacity items in memory: save replaces the contents with the tail of the given
 * list, and items hands out a copy.
 */
package app.store;

import java.util.ArrayList;

/** An in-memory ListStore holding at most capacity items (the newest ones). */
public final class SimpleListStore<T> implements ListStore {
    private final int capacity;
    private final ArrayList<Object> items;

    public SimpleListStore(int capacity) {
        this.capacity = capacity;
        this.items = new ArrayList<>(capacity);
    }

    @Override
    public ArrayList<?> items() {
        return new ArrayList<>(items);
    }

    @Override
    public void save(ArrayList<?> newItems) {
        items.clear();
        // With capacity 3 and 5 new items, from is 2, so items 2 to 4 are kept.
        int from = Math.max(0, newItems.size() - capacity);
        items.addAll(newItems.subList(from, newItems.size()));
    }
}
