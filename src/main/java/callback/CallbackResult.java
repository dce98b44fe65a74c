package callback;

import android.content.Intent;

/** What the scanner screen returns: the scanned text (null when cancelled) and the raw result intent. */
public final class CallbackResult {
    public final Object value;
    public final Intent intent;

    public CallbackResult(Object value, Intent intent) {
        this.value = value;
        this.intent = intent;
    }
}
