/*
 * Stand-in for AndroidX Activity's ActivityResultLauncher (AndroidX is not available here): starts the
 * activity of a contract for a result; the options are an ActivityOptions bundle or null.
 */
package androidx.activity.result;

import android.os.Bundle;

public abstract class ActivityResultLauncher<I> {

    public void launch(I input) {
        launch(input, null);
    }

    public abstract void launch(I input, Bundle options);
}
