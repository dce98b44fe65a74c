/*
 * Stand-in for AndroidX Activity's ActivityResult under its shrunk name (AndroidX is not available here):
 * a = result code, b = the returned intent.
 */
package androidx.activity.result;

import android.content.Intent;

public final class a_2 {
    public final int a;
    public final Intent b;

    public a_2(int resultCode, Intent data) {
        a = resultCode;
        b = data;
    }
}
