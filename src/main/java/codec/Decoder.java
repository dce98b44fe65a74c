package codec;

/** Base64 decoding of a licence blob (the standard alphabet; line breaks and blanks are skipped). */
public final class Decoder {

    private Decoder() {
    }

    public static byte[] decode(byte[] data) {
        return java.util.Base64.getMimeDecoder().decode(data);
    }
}
