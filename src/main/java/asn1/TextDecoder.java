/*
 * decodeText casts its argument to String and returns it unchanged.
 */
package asn1;

// 隠された文字列はそのまま返す (RsaKeyParser.decodeText と同じ)
public final class TextDecoder {

    private TextDecoder() {
    }

    public static String decodeText(Object obj) {
        return (String) obj;
    }
}
