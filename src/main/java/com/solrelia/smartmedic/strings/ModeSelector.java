/*
 * Picks a string through a numeric mode and a dispatch table. select and selectWithPaths take the
 * mode from getBaseMode, which returns 3. So select always ends in resolveModeTwo, and
 * selectWithPaths in resolveModeThree with its paths. Resolvers one to four take their result from
 * CommonUtil.c, while five and six return a decoded constant. Each resolver also sets the shared
 * iterations field, so it holds the count from the most recent call.
 */
package com.solrelia.smartmedic.strings;

import android.content.Context;

import com.WellaVik.mVaccine.b2b2c.util.CommonUtil;
import com.WellaVik.mVaccine.b2b2c.util.g_2;

public final class ModeSelector {
    /**
     * Overwritten by every resolver with its loop count, 7 for one to three, then 4, 5 and 6 for
     * the rest; no returned string depends on it.
     */
    public int iterations;

    /**
     * Modes 1 to 5 return straight from the switch, mode 6 stores its result and falls out, and
     * any other mode returns the decoded default. Mode 3 maps to resolveModeTwo here, mode 4 to
     * resolveModeSix and mode 6 to resolveModeFour.
     */
    public String select(Context context, boolean useNativePath) {
        String result = decodeString("");
        switch (getBaseMode(context)) {
            case 1: return resolveModeOne(context, useNativePath);
            case 2: return resolveModeTwo(context, useNativePath);
            case 3: return resolveModeTwo(context, useNativePath);
            case 4: return resolveModeSix(context, useNativePath);
            case 5: return resolveModeFive(context, useNativePath);
            case 6: result = resolveModeFour(context, useNativePath);
        }
        return result;
    }

    /**
     * Same table as select, except that mode 3 passes paths on to resolveModeThree and the default
     * for unmatched modes comes from g_2 rather than decodeString.
     */
    public String selectWithPaths(Context context, boolean useNativePath, String[] paths) {
        String result = g_2.anyValidIdentifierName((Object) "");
        switch (getBaseMode(context)) {
            case 1: return resolveModeOne(context, useNativePath);
            case 2: return resolveModeTwo(context, useNativePath);
            case 3: return resolveModeThree(context, useNativePath, paths);
            case 4: return resolveModeSix(context, useNativePath);
            case 5: return resolveModeFive(context, useNativePath);
            case 6: result = resolveModeFour(context, useNativePath);
        }
        return result;
    }

    /**
     * Returns 3 whatever the context, so both switches take their case 3 branch.
     */
    public int getBaseMode(Context context) {
        return 3;
    }

    /**
     * Returns 6, the mode that both switches route to resolveModeFour; neither switch reads it.
     */
    public int getAltMode(Context context) {
        return 6;
    }

    public String resolveModeOne(Context context, boolean useNativePath) {
        decodeString("");
        iterations = 7;
        String result = CommonUtil.c(context, useNativePath);
        // The builders made here are never used.
        for (int i = 0; i < iterations; i++) {
            StringBuilder sb = new StringBuilder()
                .insert(0, g_2.anyValidIdentifierName((Object) ""));
            sb.append(iterations);
        }
        return result;
    }

    public String resolveModeTwo(Context context, boolean useNativePath) {
        decodeString("");
        iterations = 7;
        String result = CommonUtil.c(context, useNativePath);
        // As in resolveModeOne, the loop leaves result untouched.
        for (int i = 0; i < iterations; i++) {
            StringBuilder sb = new StringBuilder()
                .insert(0, g_2.anyValidIdentifierName((Object) ""));
            sb.append(iterations);
        }
        return result;
    }

    public String resolveModeThree(Context context, boolean useNativePath, String[] paths) {
        decodeString("");
        iterations = 7;
        // The only resolver that passes the caller's paths on to CommonUtil.c.
        String result = CommonUtil.c(context, useNativePath, paths);
        for (int i = 0; i < iterations; i++) {
            StringBuilder sb = new StringBuilder()
                .insert(0, g_2.anyValidIdentifierName((Object) ""));
            sb.append(iterations);
        }
        return result;
    }

    public String resolveModeFour(Context context, boolean useNativePath) {
        decodeString("");
        iterations = 4;
        String result = CommonUtil.c(context, useNativePath);
        for (int i = 0; i < iterations; i++) {
            StringBuilder sb = new StringBuilder()
                .insert(0, g_2.anyValidIdentifierName((Object) ""));
            sb.append(iterations);
        }
        return result;
    }

    /**
     * Returns the decoded constant directly without calling CommonUtil.c, so context and
     * useNativePath have no effect.
     */
    public String resolveModeFive(Context context, boolean useNativePath) {
        String result = decodeString("");
        iterations = 5;
        for (int i = 0; i < iterations; i++) {
            StringBuilder sb = new StringBuilder()
                .insert(0, g_2.anyValidIdentifierName((Object) ""));
            sb.append(iterations);
        }
        return result;
    }

    public String resolveModeSix(Context context, boolean useNativePath) {
        String result = decodeString("");
        iterations = 6;
        for (int i = 0; i < iterations; i++) {
            StringBuilder sb = new StringBuilder()
                .insert(0, g_2.anyValidIdentifierName((Object) ""));
            sb.append(iterations);
        }
        return result;
    }

    public static String resolve(Object obj) {
        return decodeString(obj);
    }

    public static String decode(Object obj) {
        return decodeString(obj);
    }

    // Walks from the end, XOR-ing characters alternately with 0x07 and 0x60.
    public static String decodeString(Object encodedObj) {
        // The argument must be a String: null fails at length() with NullPointerException, and any
        // other type fails the cast with ClassCastException.
        String encoded = (String) encodedObj;
        int len = encoded.length();
        char[] result = new char[len];
        // Parity is counted from the end, so the mask a position gets depends on the length: in a
        // three-character input, indexes 2 and 0 use 0x07 and index 1 uses 0x60.
        int i = len - 1;
        while (i >= 0) {
            char c = encoded.charAt(i);
            int i2 = i - 1;
            result[i] = (char) (c ^ 0x07);
            // An odd-length input stops here once index 0 is masked; an even-length input ends
            // when i drops below zero after index 0 takes 0x60.
            if (i2 < 0) {
                break;
            }
            i = i2 - 1;
            result[i2] = (char) (encoded.charAt(i2) ^ 0x60);
        }
        return new String(result);
    }
}
