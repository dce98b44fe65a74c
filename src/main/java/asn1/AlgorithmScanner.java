/*
 * Walks a DER SEQUENCE of certificate extensions that starts at a given offset and records in end
 * how many bytes the scan covered. For each inner extension SEQUENCE, the bytes after its header
 * are compared against the extension OID encodings held in DerParser. On a match, an optional
 * BOOLEAN is stepped over and then the OCTET STRING value. Any other extension is skipped by its
 * content length. The loop stops once the offset, counted from the start, reaches the outer header
 * plus content length, so the whole block is consumed inside the constructor.
 */
package asn1;

import com.solrelia.smartmedic.core.AutoConnections;
import der.DerParser;

// 拡張 (Extensions) を走査し、全体の長さを求めるクラス
public final class AlgorithmScanner {
    /**
     * Bytes from the starting offset to where the scan stopped; CertificateParser adds this to its
     * own offset to move past the extensions block.
     */
    public int end;
    public DerParser parser;

    /**
     * i is the offset of the outer SEQUENCE tag, and i3 is the running offset of the current
     * extension, which starts just past the outer header.
     */
    public AlgorithmScanner(byte[] bArr, int i) throws CertificateParseException {
        parser = new DerParser();
        TagLengthValue outer = parser.readSequence(bArr, i);
        int i2 = outer.contentLength;
        int i3 = outer.headerLength + i;
        do {
            int i4;
            TagLengthValue extension = parser.readSequence(bArr, i3);
            // i5 points just after the extension's SEQUENCE header. A match against one of the
            // constants only holds if that constant spans everything up to the next element,
            // because the offset then jumps forward by the constant's whole length.
            int i5 = i3 + extension.headerLength;

            // compare returning 0 counts as a match. This branch does not check for a critical
            // flag, so the OCTET STRING must follow the OID directly.
            if (parser.compare(DerParser.subjectKeyIdentifierOid, 0, bArr, i5, DerParser.subjectKeyIdentifierOid.length) == 0) {
                i5 += DerParser.subjectKeyIdentifierOid.length;
                TagLengthValue octets = parser.readOctetString(bArr, i5);
                // The next extension is read right at the offset reached here, so headerLength
                // from readOctetString must cover the whole OCTET STRING element.
                i5 += octets.headerLength;
                byte[] value = octets.value;
                byte[] valueCopy = new byte[value.length];
                System.arraycopy(value, 0, valueCopy, 0, value.length);
            } else if (parser.compare(DerParser.authorityKeyIdentifierOid, 0, bArr, i5, DerParser.authorityKeyIdentifierOid.length) == 0) {
                i5 += DerParser.authorityKeyIdentifierOid.length;
                TagLengthValue octets = parser.readOctetString(bArr, i5);
                i5 += octets.headerLength;
                byte[] valueCopy = new byte[octets.value.length];
                System.arraycopy(octets.value, 0, valueCopy, 0, valueCopy.length);
            } else if (parser.compare(DerParser.keyUsageOid, 0, bArr, i5, DerParser.keyUsageOid.length) == 0) {
                i5 += DerParser.keyUsageOid.length;
                // A byte of 1 at this position is the BOOLEAN tag, meaning the optional critical
                // flag is present; it is stepped over so that the OCTET STRING is read next.
                if (bArr[i5] == 1) {
                    i5 += parser.readBoolean(bArr, i5).headerLength;
                }
                TagLengthValue octets = parser.readOctetString(bArr, i5);
                i5 += octets.headerLength;
                byte[] value = octets.value;
                byte[] valueCopy = new byte[value.length];
                System.arraycopy(value, 0, valueCopy, 0, valueCopy.length);
            } else if (parser.compare(DerParser.basicConstraintsOid, 0, bArr, i5, DerParser.basicConstraintsOid.length) == 0) {
                i5 += DerParser.basicConstraintsOid.length;
                if (bArr[i5] == 1) {
                    i5 += parser.readBoolean(bArr, i5).headerLength;
                }
                TagLengthValue octets = parser.readOctetString(bArr, i5);
                i5 += octets.headerLength;
                ExtensionValue extensionValue = new ExtensionValue(octets.value);
            } else if (parser.compare(DerParser.subjectAltNameOid, 0, bArr, i5, DerParser.subjectAltNameOid.length) == 0) {
                i5 += DerParser.subjectAltNameOid.length;
                if (bArr[i5] == 1) {
                    i5 += parser.readBoolean(bArr, i5).headerLength;
                }
                TagLengthValue octets = parser.readOctetString(bArr, i5);
                i5 += octets.headerLength;
                byte[] value = octets.value;
                byte[] valueCopy = new byte[value.length];
                System.arraycopy(value, 0, valueCopy, 0, valueCopy.length);
            } else if (parser.compare(DerParser.issuerAltNameOid, 0, bArr, i5, DerParser.issuerAltNameOid.length) == 0) {
                i5 += DerParser.issuerAltNameOid.length;
                if (bArr[i5] == 1) {
                    i5 += parser.readBoolean(bArr, i5).headerLength;
                }
                TagLengthValue octets = parser.readOctetString(bArr, i5);
                i5 += octets.headerLength;
                byte[] value = octets.value;
                byte[] valueCopy = new byte[value.length];
                System.arraycopy(value, 0, valueCopy, 0, valueCopy.length);
            } else if (parser.compare(DerParser.extendedKeyUsageOid, 0, bArr, i5, DerParser.extendedKeyUsageOid.length) == 0) {
                i5 += DerParser.extendedKeyUsageOid.length;
                if (bArr[i5] == 1) {
                    i5 += parser.readBoolean(bArr, i5).headerLength;
                }
                TagLengthValue octets = parser.readOctetString(bArr, i5);
                i5 += octets.headerLength;
                byte[] value = octets.value;
                byte[] valueCopy = new byte[value.length];
                System.arraycopy(value, 0, valueCopy, 0, valueCopy.length);
            } else if (parser.compare(DerParser.crlDistributionPointsOid, 0, bArr, i5, DerParser.crlDistributionPointsOid.length) == 0) {
                i5 += DerParser.crlDistributionPointsOid.length;
                if (bArr[i5] == 1) {
                    i5 += parser.readBoolean(bArr, i5).headerLength;
                }
                TagLengthValue octets = parser.readOctetString(bArr, i5);
                i5 += octets.headerLength;
                byte[] value = octets.value;
                byte[] valueCopy = new byte[value.length];
                System.arraycopy(value, 0, valueCopy, 0, valueCopy.length);
            } else {
                // For an unrecognised extension, i5 is already past its header, so adding the
                // content length lands exactly on the next extension.
                i5 += extension.contentLength;
            }
            i4 = i5;
            // This is the same as setting i3 to i4: the current offset moves to the next
            // extension.
            i3 += i4 - i3;
            // An offset that has gone negative, for instance through int overflow from a huge
            // length, aborts parsing with an exception.
            if (i3 < 0) {
                throw new CertificateParseException(AutoConnections.anyValidIdentifierName(""));
            }
        } while (i3 - i < outer.headerLength + i2);

        // Example: an outer header of 2 bytes and content of 30 bytes at offset 100. The loop ends
        // once i3 - 100 reaches 32, so end is 32 when the extensions fill the content exactly.
        end = i3 - i;
    }
}
