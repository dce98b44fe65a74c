/*
 * Immutable, serializable two-value tuple that allows null in either slot. Equality compares both
 * slots through DerParser.areEqual, and the hash mixes both slots.
 */
package app.result;

import java.io.Serializable;

import internal.DerParser;

public final class Pair<A, B> implements Serializable {
    public final A first;
    public final B second;

    public Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object o) {
        // Identity returns true at once; otherwise only another Pair whose first and second both
        // match is equal.
        if (this != o) {
            if (o instanceof Pair) {
                Pair<?,?> pair = (Pair<?,?>) o;
                if (DerParser.areEqual(this.first, pair.first) && DerParser.areEqual(this.second, pair.second)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        A a = this.first;
        // The hash is the first hash times 31 plus the second hash, with null counting as 0; for
        // example, hashes 2 and 5 give 2*31+5 = 67.
        int hashCode = (a != null ? a.hashCode() : 0) * 31;
        B b = this.second;
        return hashCode + (b != null ? b.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "(" + this.first + ", " + this.second + ")";
    }
}
