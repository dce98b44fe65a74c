/*
 * Parses a DER RSAPublicKey, a SEQUENCE of modulus and exponent, into int word arrays ordered
 * least significant word first. The constructor checks the outer tag and that the declared length
 * exactly fills the array, then calls readWords twice. readWords also sets wordCount and
 * exponentOffset, and the second call starts where the first left off.
 */
package asn1;

import der.DerParser;

public final class RsaKeyParser {
    // PKCS#1 の RSAPublicKey をパースするクラス
    public int[] modulus;
    // デフォルト値 - 0
    public int modulusWordCount;
    public int exponentOffset;
    public int wordCount;
    public int[] exponent;

    public RsaKeyParser(byte[] bArr) throws CertificateParseException {
        if (bArr == null) {
            throw new CertificateParseException(decodeText(""));
        } else if (bArr.length < 4 || bArr[0] != 48) {
            throw new CertificateParseException(decodeText(""));
        } else {
            int i = 2;
            int length;
            // Short-form lengths below 128 are read directly and 0x81 takes the next byte; any
            // other long form is read as two bytes. Example: 30 82 01 0A gives length 266 and
            // header 4, so the array must be exactly 270 bytes.
            if ((bArr[1] & 255) < 128) {
                length = bArr[1] & 255;
            } else if ((bArr[1] & 255) == 129) {
                i = 3;
                length = bArr[2] & 255;
            } else {
                length = ((bArr[2] & 255) * 256) + (bArr[3] & 255);
                i = 4;
            }
            if ((i + length) + 0 != bArr.length) {
                throw new CertificateParseException(TextDecoder.decodeText(""));
            }
            modulus = readWords(bArr, i + 0);
            // wordCount is saved here because the exponent's readWords call overwrites it.
            modulusWordCount = wordCount;
            exponent = readWords(bArr, i + exponentOffset);
        }
    }

    /**
     * Reads an INTEGER at i, skips its leading zero bytes and packs the rest into ints, least
     * significant byte first. More than 64 words throws.
     */
    public int[] readWords(byte[] bArr, int i) throws CertificateParseException {
        DerParser derParser = new DerParser();
        TagLengthValue integer = derParser.readInteger(bArr, i);
        int i2 = i + integer.headerLength;
        int i3 = 0;
        int i4 = 0;
        while (i3 < integer.value.length && integer.value[i3] == 0) {
            i4++;
            i3++;
        }
        // Example: 257 content bytes with one leading zero give (257 - 1 + 3) / 4 = 64 words,
        // which is still accepted.
        if ((wordCount = ((integer.contentLength - i4) + 3) / 4) > 64) {
            throw new CertificateParseException(new StringBuilder().insert(0, decodeText("")).append(wordCount).toString());
        }
        // This is the INTEGER's headerLength, relative to i, which the constructor adds to reach
        // the exponent.
        exponentOffset = i2 - i;
        int[] iArr = new int[(((integer.value.length - i4) + 3) / 4)];
        for (int i5 = 0; i5 < integer.value.length - i4; i5++) {
            int i6 = i5 >>> 2;
            // 符号なしバイトとして扱い、下位バイトから順に詰める
            iArr[i6] = iArr[i6] ^ ((integer.value[(integer.value.length - i5) - 1] & 255) << ((i5 & 3) * 8));
        }
        return iArr;
    }

    // 隠された文字列はそのまま返す
    public static String decode(String str) {
        return str;
    }

    // 難読化された文字列を復号する
    public static String decodeText(Object obj) {
        // Working from the last character backward, characters are XORed alternately with 0x16 and
        // with '?'; the output has the same length as the input.
        String str = (String) obj;
        int length = str.length();
        char[] cs = new char[length];
        int index = length - 1;
        while (index >= 0) {
            char charAt = str.charAt(index);
            int next = index - 1;
            cs[index] = (char) (charAt ^ '\u0016');
            if (next < 0) {
                break;
            }
            index = next - 1;
            cs[next] = (char) (str.charAt(next) ^ '?');
        }
        return new String(cs);
    }
}
