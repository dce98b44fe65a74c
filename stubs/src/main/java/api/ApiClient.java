/* Stand-in for a Google Play services client-library type (Play services are not available here): a connection to a Play-services API. */
package api;

import android.os.Bundle;

public abstract class ApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface ConnectionFailedListener {
        void onConnectionFailed(int errorCode);
    }
}
