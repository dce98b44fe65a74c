/*
 * Stand-in for AndroidX Activity's ComponentActivity (AndroidX is not available here): a platform Activity with
 * registerForActivityResult. Each registration gets its own request code; onActivityResult hands the returned
 * code and intent, parsed by the contract, to the callback.
 */
package androidx.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.a_2;
import androidx.activity.result.b_2;
import androidx.activity.result.contract.ActivityResultContract;

public class ComponentActivity extends Activity {
    private static final int FIRST_REQUEST_CODE = 0xA000;

    private final SparseArray<Registration<?, ?>> registrations = new SparseArray<>();

    private final class Registration<I, O> extends ActivityResultLauncher<I> {
        final int requestCode;
        final ActivityResultContract<I, O> contract;
        final ActivityResultCallback<O> callback;

        Registration(int requestCode, ActivityResultContract<I, O> contract, ActivityResultCallback<O> callback) {
            this.requestCode = requestCode;
            this.contract = contract;
            this.callback = callback;
        }

        @Override
        public void launch(I input, Bundle options) {
            startActivityForResult(contract.createIntent(ComponentActivity.this, input), requestCode, options);
        }

        void deliver(int resultCode, Intent data) {
            callback.onActivityResult(contract.parseResult(resultCode, data));
        }
    }

    /**
     * Registration here has no lifecycle check, unlike AndroidX, which throws
     * IllegalStateException when an activity registers after it has reached STARTED; request codes
     * also count up from FIRST_REQUEST_CODE in registration order rather than being chosen at
     * random.
     */
    public <I, O> ActivityResultLauncher<I> registerForActivityResult(ActivityResultContract<I, O> contract,
                                                                       ActivityResultCallback<O> callback) {
        int requestCode = FIRST_REQUEST_CODE + registrations.size();
        Registration<I, O> registration = new Registration<>(requestCode, contract, callback);
        registrations.put(requestCode, registration);
        return registration;
    }

    /** The shrunk-name form: the callback gets an a_2 (result code, intent) and ignores the contract's output. */
    public <I, O> ActivityResultLauncher<I> registerForActivityResult(ActivityResultContract<I, O> contract,
                                                                       b_2 callback) {
        ActivityResultContract<I, a_2> raw = new ActivityResultContract<I, a_2>() {
            @Override
            public Intent createIntent(android.content.Context context, I input) {
                return contract.createIntent(context, input);
            }

            @Override
            public a_2 parseResult(int resultCode, Intent intent) {
                return new a_2(resultCode, intent);
            }
        };
        ActivityResultCallback<a_2> deliver = callback::a;
        return registerForActivityResult(raw, deliver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Registration<?, ?> registration = registrations.get(requestCode);
        if (registration != null) {
            registration.deliver(resultCode, data);
        }
    }
}
