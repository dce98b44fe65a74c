/*
 * Parses a BasicConstraints value from DER bytes: it reads the outer sequence, then an optional
 * BOOLEAN (tag 1) and an optional INTEGER (tag 2) in that order; absent fields leave cA false and
 * the path length -1.
 */
package asn1;

import der.DerParser;

// BasicConstraints 拡張の値 (SEQUENCE { cA BOOLEAN DEFAULT FALSE, pathLenConstraint INTEGER OPTIONAL })
public final class ExtensionValue {
    public boolean isCa;
    // 制限なし - -1
    public int pathLength;

    public ExtensionValue(byte[] bArr) throws CertificateParseException {
        isCa = false;
        pathLength = -1;
        DerParser parser = new DerParser();
        TagLengthValue seq = parser.readSequence(bArr, 0);
        int i = seq.headerLength;
        int end = seq.headerLength + seq.contentLength;
        if (i < end && bArr[i] == 1) {
            TagLengthValue ca = parser.readBoolean(bArr, i);
            isCa = ca.value.length > 0 && ca.value[0] != 0;
            i += ca.headerLength;
        }
        if (i < end && bArr[i] == 2) {
            TagLengthValue len = parser.readInteger(bArr, i);
            int v = 0;
            for (byte b : len.value) {
                // The integer's bytes are joined big-endian, so 01 00 gives 256.
                v = (v << 8) | (b & 255);
            }
            pathLength = v;
        }
    }
}
