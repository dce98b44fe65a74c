package compat;

import android.content.Context;

/** Permission check of a context; same as PermissionHelper, under the name the bridge uses. */
public final class ContextPermissions {

    private ContextPermissions() {
    }

    public static int checkSelfPermission(Context context, String permission) {
        return PermissionHelper.checkSelfPermission(context, permission);
    }
}
