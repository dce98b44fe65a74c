/*
 * Lists integer IDs for layout, font, coordinator and status bar attributes, one constant per
 * name.
 */
package app.resourceids;

public final class AttributeIds {
    /**
     * Static final ints with literal values are compile-time constants, so any code that reads
     * them gets the number copied in when it is compiled; a changed value reaches that code only
     * after it is recompiled.
     */
    public static final int alpha = 0x7f04002c;
    public static final int coordinatorLayoutStyle = 0x7f04011c;
    public static final int font = 0x7f0401ba;
    public static final int fontProviderAuthority = 0x7f0401bc;
    public static final int fontProviderCerts = 0x7f0401bd;
    public static final int fontProviderFetchStrategy = 0x7f0401be;
    public static final int fontProviderFetchTimeout = 0x7f0401bf;
    public static final int fontProviderPackage = 0x7f0401c0;
    public static final int fontProviderQuery = 0x7f0401c1;
    public static final int fontStyle = 0x7f0401c3;
    public static final int fontVariationSettings = 0x7f0401c4;
    public static final int fontWeight = 0x7f0401c5;
    public static final int keylines = 0x7f04021f;
    public static final int layout_anchor = 0x7f040229;
    public static final int layout_anchorGravity = 0x7f04022a;
    public static final int layout_behavior = 0x7f04022b;
    public static final int layout_dodgeInsetEdges = 0x7f04025c;
    public static final int layout_insetEdge = 0x7f040266;
    public static final int layout_keyline = 0x7f040267;
    public static final int statusBarBackground = 0x7f040382;
    public static final int ttcIndex = 0x7f04043b;
}
