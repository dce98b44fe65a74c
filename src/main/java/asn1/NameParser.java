/*
 * Reads an X.509 Name SEQUENCE at a given offset and records totalLength, the bytes the Name
 * spans, which CertificateParser uses to advance past the issuer and subject. Each attribute is a
 * SET wrapping a SEQUENCE. For country, organization and common name, only the last value read is
 * kept. Values for the OID in otherAttributeOid are collected in order, and anything else is
 * skipped by the SET length.
 */
package asn1;

import der.DerParser;

// 識別名 (Name) の各属性を読み取るクラス
public final class NameParser {
    public byte[] commonNameValue;

    /**
     * There are 10 fixed slots, but storing a tenth value throws, so a constructed parser holds at
     * most nine.
     */
    public byte[][] otherValues;

    public byte[] organizationValue;

    public byte[] countryValue;

    // デフォルト値 - 0
    public int otherCount;

    // デフォルト値 - 0
    public int totalLength;
    public DerParser parser;

    public NameParser(byte[] bArr, int i) throws CertificateParseException {
        parser = new DerParser();
        commonNameValue = null;
        otherValues = new byte[10][];
        organizationValue = null;
        countryValue = null;
        otherCount = 0;

        TagLengthValue name = parser.readSequence(bArr, i);
        // i2 is the Name's content length. i4 is the offset relative to i3, the first byte of the
        // content, and the loop runs until i4 reaches i2.
        int i2 = name.contentLength;
        int i3 = i + name.headerLength;
        int i4 = 0;
        do {
            int i5 = i3 + i4;
            // 各属性は SET (0x31) で始まる
            if (bArr[i5] != 49) {
                throw new CertificateParseException(CertificateParseException.decodeText(""));
            }
            TagLengthValue set = parser.readLength(bArr, i5 + 1);
            // readLength starts after the SET tag byte, so adding 1 makes headerLength span the
            // tag plus its length bytes.
            set.headerLength = set.headerLength + 1;
            // By default the next attribute starts after the whole SET, which is what an
            // unrecognised OID relies on.
            int i6 = i4 + set.headerLength + set.contentLength;
            i5 += set.headerLength;
            i5 += parser.readSequence(bArr, i5).headerLength;
            if (parser.compare(DerParser.countryNameOid, 0, bArr, i5, DerParser.countryNameOid.length) == 0) {
                i5 += DerParser.countryNameOid.length;
                countryValue = readString(bArr, i5);
                // The added 2 covers the string tag byte and the single length byte read by
                // readString.
                i5 += countryValue.length + 2;
                // For a recognised attribute, the next relative offset is recomputed from where
                // its string ended.
                i6 = i5 - i3;
            } else if (parser.compare(DerParser.organizationNameOid, 0, bArr, i5, DerParser.organizationNameOid.length) == 0) {
                i5 += DerParser.organizationNameOid.length;
                organizationValue = readString(bArr, i5);
                i5 += organizationValue.length + 2;
                i6 = i5 - i3;
            } else if (parser.compare(DerParser.otherAttributeOid, 0, bArr, i5, DerParser.otherAttributeOid.length) == 0) {
                i5 += DerParser.otherAttributeOid.length;
                this.otherValues[this.otherCount] = readString(bArr, i5);
                i5 += this.otherValues[this.otherCount].length + 2;
                int i8 = i5 - i3;
                this.otherCount++;
                if (this.otherCount >= 10) {
                    throw new CertificateParseException(DerParser.decodeText(""));
                }
                i6 = i8;
            } else if (parser.compare(DerParser.commonNameOid, 0, bArr, i5, DerParser.commonNameOid.length) == 0) {
                i5 += DerParser.commonNameOid.length;
                commonNameValue = readString(bArr, i5);
                i5 += commonNameValue.length + 2;
                i6 = i5 - i3;
            }
            i4 = i6;
        } while (i4 < i2 && i4 >= 0);
        // Example: a Name at offset 50 with a 2-byte header and 40 bytes of content gives i3 = 52,
        // and the loop ends with i4 = 40, so totalLength = 42.
        totalLength = (i3 + i4) - i;
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(DerParser.decodeText("")).append(this.commonNameValue).append(',');
        int i9 = 0;
        while (true) {
            if (i9 < this.otherCount) {
                stringBuffer.append(CertificateParseException.decodeText("")).append(this.otherValues[i9]).append(',');
                i9++;
            } else {
                stringBuffer.append(DerParser.decodeText("")).append(this.organizationValue).append(',').append(CertificateParseException.decodeText("")).append(this.countryValue).toString().getBytes();
                return;
            }
        }
    }

    public byte[] readString(byte[] bArr, int i) throws CertificateParseException {
        // Only PrintableString (19) and UTF8String (12) values with a single length byte are
        // accepted; any other tag throws.
        if (i >= 0 && i + 1 < bArr.length && (bArr[i] == 19 || bArr[i] == 12)) {
            int i2 = i + 1;
            int stringLength = bArr[i2];
            // A length byte of 128 or more reads as negative and is rejected, as is a length that
            // runs past the end of the array.
            if (stringLength < 0 || stringLength > bArr.length - i2 - 1) {
                throw new CertificateParseException(CertificateParseException.decodeText(""));
            }
            byte[] bArr2 = new byte[stringLength];
            int length2 = i2 + 1;
            System.arraycopy(bArr, length2, bArr2, 0, bArr2.length);
            return bArr2;
        }
        throw new CertificateParseException(CertificateParseException.decodeText(""));
    }
}
