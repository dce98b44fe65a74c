/* Stand-in for a Google Play services client-library type (Play services are not available here): receives the result of a call. */
package results;

public interface ResultHolder<R> {
    void setResult(R result);
}
