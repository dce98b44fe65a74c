/*
 * Asks the context whether this process holds a permission, using its own pid and uid.
 */
package compat;

import android.content.Context;
import android.os.Process;

/** Permission check of a context (the support library's checkSelfPermission). */
public final class PermissionHelper {

    private PermissionHelper() {
    }

    public static int checkSelfPermission(Context context, String permission) {
        // A null permission fails at once with a NullPointerException.
        if (permission == null) {
            throw new NullPointerException("permission must be non-null");
        }
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
