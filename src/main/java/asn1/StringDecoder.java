/*
 * Both methods return the given string unchanged, so decoding is an identity.
 */
package asn1;

// 隠された文字列はそのまま返す
public final class StringDecoder {

    private StringDecoder() {
    }

    public static String decode(String str) {
        return str;
    }

    public static String decodeString(String str) {
        return str;
    }
}
