package app.store;

import java.util.ArrayList;

/** Keeps a list of items between calls. */
public interface ListStore {
    ArrayList<?> items();

    void save(ArrayList<?> items);
}
