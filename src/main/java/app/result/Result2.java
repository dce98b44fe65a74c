/*
 * Holds the Failure wrapper for a thrown error, plus a static probe that pulls the Throwable out
 * of an arbitrary result object.
 */
package app.result;

import text.StringBuilderHelper;

import java.io.Serializable;

import internal.DerParser;

public final class Result2<T> implements Serializable {

    public static final class Failure implements Serializable {
        public final Throwable exception;

        public Failure(Throwable exception) {
            this.exception = exception;
        }

        @Override
        public boolean equals(Object o) {
            // Equality depends only on the wrapped exceptions matching through DerParser.areEqual,
            // never on identity of the wrappers.
            return (o instanceof Failure) && DerParser.areEqual(this.exception, ((Failure) o).exception);
        }

        @Override
        public int hashCode() {
            return this.exception.hashCode();
        }

        @Override
        public String toString() {
            StringBuilder sb = StringBuilderHelper.newBuilder("Failure(");
            sb.append(this.exception);
            sb.append(')');
            return sb.toString();
        }
    }

    public static final Throwable getThrowable(Object obj) {
        // Returns null for any object that is not a Failure, including null itself, so a non-null
        // return means the value was a Failure.
        return obj instanceof Failure ? ((Failure) obj).exception : null;
    }
}
