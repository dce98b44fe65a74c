package com.belnelor.keycryptm.util;

import android.content.Context;

/**
 * 키 라벨과 접근성(TTS) 문구.
 * <p>
 * Function-key labels are string resources looked up by name in the app package. A character
 * key is spoken as itself, except the space key, which takes the space label.
 */
public final class KeyLabelProvider {
    private final Context context;

    public KeyLabelProvider(Context context) {
        this.context = context;
    }

    /**
     * The string resource of that name, or "" when there is none.
     */
    public static String getLabel(Context context, String resName) {
        int id = context.getResources().getIdentifier(resName, "string", context.getPackageName());
        return id != 0 ? context.getString(id) : "";
    }

    public static String getLabelText(Context context, String resName) {
        return getLabel(context, resName);
    }

    public CharSequence getSpokenText(Context context, String key) {
        if (key == null) {
            return "";
        }
        if (" ".equals(key)) {
            return getLabel(context != null ? context : this.context, "zix_funckey_space");
        }
        return key;
    }

    public CharSequence getSpokenLabel(Context context, String key) {
        return getSpokenText(context, key);
    }

    public CharSequence resolveLabel(Context context, String key) {
        return getSpokenText(context, key);
    }
}
