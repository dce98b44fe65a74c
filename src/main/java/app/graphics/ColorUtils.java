/*
 * Converts CIE XYZ to an opaque sRGB int: a matrix gives linear RGB, then each channel is
 * gamma-encoded, clamped to 0..1 and scaled to 0..255.
 */
package app.graphics;

/** Colour conversion: CIE XYZ (D65, Y in 0..100) to an opaque sRGB colour int. */
public final class ColorUtils {

    private ColorUtils() {
    }

    public static int xyzToRgb(float x, float y, float z) {
        double r = (x * 3.2406 + y * -1.5372 + z * -0.4986) / 100;
        double g = (x * -0.9689 + y * 1.8758 + z * 0.0415) / 100;
        double b = (x * 0.0557 + y * -0.2040 + z * 1.0570) / 100;
        return 0xFF000000 | channel(r) << 16 | channel(g) << 8 | channel(b);
    }

    private static int channel(double linear) {
        double v = linear > 0.0031308 ? 1.055 * Math.pow(linear, 1 / 2.4) - 0.055 : 12.92 * linear;
        // Out-of-gamut values are clamped, so a negative channel becomes 0 and one above 1 becomes
        // 255.
        return (int) Math.round(Math.max(0, Math.min(1, v)) * 255);
    }
}
