/*
 * Stand-in for AndroidX Activity's ActivityResult (AndroidX is not available here): the result code and data
 * intent a started activity returned.
 */
package androidx.activity.result;

import android.content.Intent;

public final class ActivityResult {
    public final int mResultCode;
    public final Intent mData;

    public ActivityResult(int resultCode, Intent data) {
        mResultCode = resultCode;
        mData = data;
    }
}
