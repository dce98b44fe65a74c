/* Stand-in for a Google Play services client-library type (Play services are not available here): the result of an API call. */
package api;

import com.google.android.gms.common.api.Status;

public interface Result {
    Status getStatus();
}
