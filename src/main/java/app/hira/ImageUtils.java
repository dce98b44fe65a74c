/*
 * Static image and colour helpers: encoding a bitmap as a JPEG data URL, reading an image file's
 * EXIF rotation, turning a bitmap by that angle, converting lightness to a colour, luminance and
 * linear channel values, and turning snake_case text into camelCase. The result of getExifRotation
 * can go straight to rotateBitmap as its degrees.
 */
package app.hira;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Base64;
import android.util.Log;

import app.graphics.ColorUtils;
import app.util.DerParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import regex.StringReplaceKt;

public class ImageUtils {
    public static final float[] d65WhitePoint = {95.047f, 100.0f, 108.883f};
    public static final float[][] lmsInverseMatrix = {new float[]{1.8620678f, -1.0112547f, 0.14918678f}, new float[]{0.38752654f, 0.62144744f, -0.00897398f}, new float[]{-0.0158415f, -0.03412294f, 1.0499644f}};
    public static final float[][] lmsMatrix = {new float[]{0.401288f, 0.650173f, -0.051461f}, new float[]{-0.250268f, 1.204414f, 0.045854f}, new float[]{-0.002079f, 0.048952f, 0.953127f}};
    public static final float[][] srgbToXyzMatrix = {new float[]{0.41233894f, 0.35762063f, 0.18051042f}, new float[]{0.2126f, 0.7152f, 0.0722f}, new float[]{0.01932141f, 0.11916382f, 0.9503448f}};

    public static final String bitmapToBase64(Bitmap bitmapImage) {
        String encodedImage;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DerParser.requireNonNull(bitmapImage);
            bitmapImage.compress(Bitmap.CompressFormat.JPEG, 50, baos);
            byte[] imageBytes = baos.toByteArray();
            return DerParser.concat("data:image/jpg;base64,", Base64.encodeToString(imageBytes, 0));
        } catch (Exception e) {
            // Any exception during compressing or encoding returns the bare prefix with no image
            // data, never null.
            encodedImage = "data:image/jpg;base64,";
            Log.e("getImageBase64String", String.valueOf(e.getMessage()));
            return encodedImage;
        }
    }

    public static final int getExifRotation(String file) {
        String file2;
        int rotate = 0;
        ExifInterface exif = null;
        // A null path is swapped for an empty string because the synchronized block needs a
        // non-null lock object.
        if (file == null) {
            file2 = "";
        } else {
            file2 = file;
        }
        synchronized (file2) {
            try {
                exif = new ExifInterface(file2);
            } catch (IOException e) {
                Log.v("IOException", "IOException");
            }
            if (exif != null) {
                int exifOrientation = exif.getAttributeInt("Orientation", -1);
                // Only orientations 3, 6 and 8 produce a turn, of 180, 90 and 270 degrees; a
                // missing tag (-1), 1 or any mirrored value returns 0. For example, orientation 6
                // returns 90.
                if (exifOrientation != -1) {
                    if (exifOrientation == 3) {
                        rotate = 180;
                    } else if (exifOrientation == 6) {
                        rotate = 90;
                    } else if (exifOrientation == 8) {
                        rotate = 270;
                    }
                }
            }
        }
        return rotate;
    }

    public ImageUtils(int i, float f, float f1) {
    }

    public static final Bitmap rotateBitmap(Bitmap src, int degrees) {
        DerParser.requireNonNull(src);
        synchronized (src) {
            if (degrees == 0) {
                return src;
            }
            Matrix matrix = new Matrix();
            matrix.setRotate((float) degrees, ((float) src.getWidth()) / 2.0f, ((float) src.getHeight()) / 2.0f);
            try {
                Bitmap converted = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
                // src is recycled only when a different bitmap comes back, so after a non-zero
                // turn callers must use the returned bitmap and drop their old reference; on
                // OutOfMemoryError the unrotated src is returned intact.
                if (DerParser.isSameBitmap(src, converted)) {
                    return src;
                }
                src.recycle();
                return converted;
            } catch (OutOfMemoryError e) {
                Log.v("OutOfMemoryError", "OutOfMemoryError");
                return src;
            }
        }
    }

    /**
     * Uses lightness alone, so x, y and z all come from the same fy and are scaled by
     * d65WhitePoint, which gives a neutral shade. For example, l = 50 gives fy = 0.5690 and fy
     * cubed = 0.1842, so x, y and z are 17.51, 18.42 and 20.06. Values below 1 or above 99 return
     * fixed constants.
     */
    public static int labToColor(float l) {
        if (l < 1.0f) {
            return -16777216;
        }
        if (l > 99.0f) {
            return -1;
        }
        float fy = (16.0f + l) / 116.0f;
        float yr = l > 8.0f ? fy * fy * fy : l / 903.2963f;
        float xr = fy * fy * fy > 0.008856452f ? fy * fy * fy : ((116.0f * fy) - 16.0f) / 903.2963f;
        float zr = fy * fy * fy > 0.008856452f ? fy * fy * fy : ((116.0f * fy) - 16.0f) / 903.2963f;
        float x = xr * d65WhitePoint[0];
        float y = yr * d65WhitePoint[1];
        float z = zr * d65WhitePoint[2];
        return ColorUtils.xyzToRgb(x, y, z);
    }

    /**
     * Cubes the lightness curve and scales the result to 0–100: l = 50 gives (66/116) cubed times
     * 100, about 18.42. A value of l at or below 8 takes the linear part, so l = 4 gives about
     * 0.443.
     */
    public static float lightnessToLuminance(float l) {
        return 100.0f * (l > 8.0f ? (float) Math.pow((l + 16.0d) / 116.0d, 3.0d) : l / 903.2963f);
    }

    /**
     * Undoes the sRGB gamma curve for one 0–255 channel and scales the result to 0–100. For
     * example, 128 gives about 21.59, while 10 is at or below 0.04045 after dividing, takes the
     * linear part and gives about 0.30.
     */
    public static float toLinearLuminance(int color) {
        float y;
        float c = ((float) color) / 255.0f;
        if (c <= 0.04045f) {
            y = c / 12.92f;
        } else {
            y = (float) Math.pow((double) ((c + 0.055f) / 1.055f), 2.4000000953674316d);
        }
        return y * 100.0f;
    }

    public static final String snakeToCamel(String $this$snakeToCamel) {
        String replace$default;
        StringBuilder builder = new StringBuilder($this$snakeToCamel);
        int length = builder.length();
        int i = 0;
        boolean upperCase = true;
        // One pass over the text: the first non-underscore character is lowercased, the first
        // character after each run of underscores is title-cased, and all others are lowercased.
        // For example, HELLO_WORLD becomes hello_World. A leading underscore leaves the next
        // letter title-cased, so _a becomes _A, and empty input skips the loop.
        if (length > 0) {
            while (true) {
                int i2 = i + 1;
                char letter = builder.charAt(i);
                if (!upperCase) {
                    if (letter == '_') {
                        upperCase = true;
                    } else {
                        builder.setCharAt(i, Character.toLowerCase(letter));
                    }
                } else if (letter != '_') {
                    if (i == 0) {
                        letter = Character.toLowerCase(letter);
                    } else {
                        letter = Character.toTitleCase(letter);
                    }
                    builder.setCharAt(i, letter);
                    upperCase = false;
                }
                if (i2 >= length) {
                    break;
                }
                i = i2;
            }
        }
        String text = builder.toString();
        DerParser.requireNonNullValue(text, "builder.toString()");
        // Underscores kept through the loop are replaced with an empty string, so hello_World ends
        // as helloWorld.
        replace$default = StringReplaceKt.replace$default(text, "_", "", false, 4);
        return replace$default;
    }
}
