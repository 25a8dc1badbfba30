/*
 * Holds integer attribute identifiers as public constants, covering font and font-provider
 * settings, coordinator-layout keylines, anchors, inset edges and behaviors, plus a few view
 * attributes, for lookup by other code.
 */
package unnamed;

public final class AttrIds {
    public static final int alpha = 2130968628;
    public static final int coordinatorLayoutStyle;
    public static final int font = 2130969197;
    public static final int fontProviderAuthority = 2130969199;
    public static final int fontProviderCerts = 2130969200;
    public static final int fontProviderFetchStrategy = 2130969201;
    public static final int fontProviderFetchTimeout = 2130969202;
    public static final int fontProviderPackage = 2130969203;
    public static final int fontProviderQuery = 2130969204;
    public static final int fontStyle = 2130969206;
    public static final int fontVariationSettings = 2130969207;
    public static final int fontWeight = 2130969208;
    public static final int keylines = 2130969378;
    public static final int layout_anchor = 2130969389;
    public static final int layout_anchorGravity = 2130969390;
    public static final int layout_behavior = 2130969391;
    public static final int layout_dodgeInsetEdges = 2130969440;
    public static final int layout_insetEdge = 2130969450;
    public static final int layout_keyline = 2130969451;
    public static final int statusBarBackground = 2130969927;
    public static final int ttcIndex = 2130970137;

    static {
        // Because this field is assigned in a static initializer rather than inline, it is not a
        // compile-time constant: callers read it at run time, while the other fields' values are
        // copied into the classes that use them.
        coordinatorLayoutStyle = 2130968984;
    }
}
