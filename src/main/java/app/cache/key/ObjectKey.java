/*
 * Wraps any non-null object as a Key2. Equality and hashing are delegated to that object, and its
 * toString text is fed into a digest.
 */
package app.cache.key;

import text.StringBuilderHelper;

import java.security.MessageDigest;
import java.util.Objects;

import cache.Key2;

public final class ObjectKey implements Key2 {
    public final Object object;

    public ObjectKey(Object object) {
        // Rejecting null here lets every other method dereference object without a check.
        Objects.requireNonNull(object, "Argument must not be null");
        this.object = object;
    }

    @Override
    public void updateDigest(MessageDigest messageDigest) {
        // The digest sees only the toString text encoded with CHARSET, so two objects that print
        // alike feed identical bytes even when equals says they differ.
        messageDigest.update(object.toString().getBytes(CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ObjectKey) {
            ObjectKey other = (ObjectKey) o;
            return object.equals(other.object);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return object.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = StringBuilderHelper.newBuilder("ObjectKey{object=");
        sb.append(object);
        sb.append('}');
        return sb.toString();
    }
}
