/*
 * Stand-in for AndroidX Activity's ActivityResultContract (AndroidX is not available here): how an input
 * becomes an intent and a returned (code, intent) becomes the output.
 */
package androidx.activity.result.contract;

import android.content.Context;
import android.content.Intent;

public abstract class ActivityResultContract<I, O> {

    public abstract Intent createIntent(Context context, I input);

    public abstract O parseResult(int resultCode, Intent intent);
}
