package q6;

import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;

/** Called when the cookies are removed on exit: writes them to storage so the removal outlives the process. */
public final class CookieRemovalCallback implements ValueCallback<Boolean> {

    @Override
    public void onReceiveValue(Boolean removed) {
        Log.d("CookieRemoval", "removed: " + removed);
        CookieManager.getInstance().flush();
    }
}
