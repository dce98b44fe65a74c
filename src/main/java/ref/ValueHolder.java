package ref;

/** A mutable box a lambda captures and writes into (a variable shared with the enclosing code). */
public final class ValueHolder<T> {
    public T value;

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
