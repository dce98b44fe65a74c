/*
 * Stand-in for AndroidX AppCompat's AppCompatActivity (the AndroidX library is not available here): a plain
 * platform Activity. findViewById is re-declared not-null, as AppCompat declares it, for the Kotlin callers.
 */
package androidx.appcompat.app;

import android.app.Activity;
import android.view.View;

import org.jetbrains.annotations.NotNull;

public class AppCompatActivity extends Activity {

    @NotNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        return (T) super.findViewById(id);
    }
}
