/*
 * Stand-in for AndroidX AppCompat's AppCompatActivity (the AndroidX library is not available here): a
 * ComponentActivity (platform Activity with activity-result launchers). findViewById is re-declared not-null, as AppCompat declares it, for the Kotlin callers.
 */
package androidx.appcompat.app;

import androidx.activity.ComponentActivity;
import android.view.View;

import org.jetbrains.annotations.NotNull;

public class AppCompatActivity extends ComponentActivity {

    @NotNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        return (T) super.findViewById(id);
    }
}
