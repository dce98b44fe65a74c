/*
 * Parses a DER-encoded X.509 certificate from a byte array by walking its fields in order with one
 * running offset. It reads the outer and TBS SEQUENCE headers, requires a context tag [0] for the
 * version, then steps past the serial and the signature algorithm. It continues with the issuer
 * Name via NameParser, the two validity times, the subject Name and the subject public key info.
 * Up to three optional context-tagged fields follow, then the outer signature algorithm and the
 * signature BIT STRING. Any structural mismatch throws CertificateParseException, so a constructor
 * that returns has set issuer, subject and publicKey.
 */
package asn1;

import der.DerParser;

public class CertificateParser {
    // X.509 証明書をパースするクラス
    public NameParser issuer;  // コンストラクタ内で初期化
    public NameParser subject; // コンストラクタ内で初期化
    /**
     * The bytes of the subject public key BIT STRING, copied from its value for contentLength
     * bytes.
     */
    public byte[] publicKey;
    public DerParser parser;

    public CertificateParser(byte[] bArr) throws CertificateParseException {
        issuer = null;
        subject = null;
        publicKey = null;
        parser = new DerParser();
        // i is the offset of the TBS certificate, just after the outer SEQUENCE header.
        int i = 0 + parser.readSequence(bArr, 0).headerLength;
        TagLengthValue tbs = parser.readSequence(bArr, i);
        int i2 = tbs.headerLength + i;
        // i3 is the TBS content length; the checks before the optional fields compare the offset,
        // measured from i, against it.
        int i3 = tbs.contentLength;
        TagLengthValue version = parser.readContextTag(bArr, i2);
        // status carries the context tag number, as the branches on 1, 2 and 3 in
        // readOptionalField show, so the version must be tagged [0].
        if (version.status != 0) {
            throw new CertificateParseException(DerParser.decodeText(""));
        }
        int i4 = i2 + version.headerLength;
        // The trailing + i4 - i4 cancels out, leaving i5 just past the version INTEGER.
        int i5 = i4 + parser.readInteger(bArr, i4).headerLength + i4 - i4;

        // シリアル番号
        int serialLength = parser.readInteger(bArr, i5).headerLength;
        System.arraycopy(bArr, i5, new byte[serialLength], 0, serialLength);
        int length = i5 + serialLength;

        // 署名アルゴリズム
        byte[] bArr6 = DerParser.defaultSignatureAlgorithm;
        // Three known AlgorithmIdentifier encodings are tried byte for byte; any other is skipped
        // as a generic SEQUENCE by its header plus content length.
        if (this.parser.compare(bArr6, 0, bArr, length, bArr6.length) == 0) {
            length += bArr6.length;
        } else {
            byte[] bArr7 = DerParser.alternateSignatureAlgorithm;
            if (this.parser.compare(bArr7, 0, bArr, length, bArr7.length) == 0) {
                length += bArr7.length;
            } else {
                byte[] bArr8 = DerParser.fallbackSignatureAlgorithm;
                if (this.parser.compare(bArr8, 0, bArr, length, bArr8.length) == 0) {
                    length += bArr8.length;
                } else {
                    TagLengthValue algorithm = this.parser.readSequence(bArr, length);
                    length += algorithm.headerLength + algorithm.contentLength;
                }
            }
        }
        // NameParser reports totalLength, the number of bytes the issuer Name occupies, which is
        // used both to copy it and to advance the offset.
        this.issuer = new NameParser(bArr, length);
        byte[] issuerBytes = new byte[this.issuer.totalLength];
        System.arraycopy(bArr, length, issuerBytes, 0, issuerBytes.length);
        length += this.issuer.totalLength;

        // 有効期間
        length += this.parser.readSequence(bArr, length).headerLength;
        // The added 2 covers the UTCTime tag byte and the single length byte that readUtcTime
        // expects.
        length += normalizeTime(readUtcTime(bArr, length)).length + 2;
        length += normalizeTime(readUtcTime(bArr, length)).length + 2;
        this.subject = new NameParser(bArr, length);

        byte[] subjectBytes = new byte[this.subject.totalLength];
        System.arraycopy(bArr, length, subjectBytes, 0, subjectBytes.length);
        length += this.subject.totalLength;
        // Only the SubjectPublicKeyInfo header is skipped, so the algorithm identifier is compared
        // next.
        length += this.parser.readSequence(bArr, length).headerLength;

        byte[] bArr13 = DerParser.publicKeyAlgorithm;
        // Only the single encoding in publicKeyAlgorithm is accepted; any other key algorithm
        // throws.
        if (this.parser.compare(bArr13, 0, bArr, length, bArr13.length) != 0) {
            throw new CertificateParseException(RsaKeyParser.decodeText(""));
        }
        length += bArr13.length;
        TagLengthValue keyBits = this.parser.readBitString(bArr, length);
        this.publicKey = new byte[keyBits.contentLength];
        System.arraycopy(keyBits.value, 0, this.publicKey, 0, this.publicKey.length);
        length += keyBits.headerLength;

        // 任意のフィールド ([1], [2], [3])
        if (length - i < i3) {
            length += readOptionalField(bArr, length);
        }
        if (length - i < i3) {
            length += readOptionalField(bArr, length);
        }
        if (length - i < i3) {
            length += readOptionalField(bArr, length);
        }

        // For the outer signature algorithm only the default encoding is matched directly;
        // anything else is skipped as a generic SEQUENCE.
        if (this.parser.compare(bArr6, 0, bArr, length, bArr6.length) == 0) {
            length += bArr6.length;
        } else {
            TagLengthValue algorithm = this.parser.readSequence(bArr, length);
            length += algorithm.headerLength + algorithm.contentLength;
        }
        TagLengthValue signature = this.parser.readBitString(bArr, length);
        byte[] signatureBytes = new byte[signature.contentLength];
        System.arraycopy(signature.value, 0, signatureBytes, 0, signatureBytes.length);
    }

    /**
     * Reads one context-tagged field at i and returns the bytes consumed from i. Tags [1] and [2]
     * are read as BIT STRINGs, [3] as an extensions block walked by AlgorithmScanner, and any
     * other tag throws. Example: a [3] header of 2 bytes at offset 400 with a scanner end of 50
     * returns 402 + 50 - 400 = 52.
     */
    public int readOptionalField(byte[] bArr, int i) throws CertificateParseException {
        TagLengthValue tag = parser.readContextTag(bArr, i);
        int i2 = tag.headerLength + i;
        int i3 = tag.status;
        int fieldLength;
        if (i3 == 1) {
            TagLengthValue bits = parser.readBitString(bArr, i2);
            byte[] bArr2 = new byte[bits.contentLength];
            System.arraycopy(bits.value, 0, bArr2, 0, bits.contentLength);
            fieldLength = bits.headerLength;
        } else if (i3 != 2) {
            if (i3 == 3) {
                AlgorithmScanner algorithmScanner = new AlgorithmScanner(bArr, i2);
                fieldLength = algorithmScanner.end;
            } else {
                throw new CertificateParseException(RsaKeyParser.decodeText(""));
            }
        } else {
            TagLengthValue bits = parser.readBitString(bArr, i2);
            byte[] bArr2 = new byte[bits.contentLength];
            System.arraycopy(bits.value, 0, bArr2, 0, bits.contentLength);
            fieldLength = bits.headerLength;
        }
        return i2 + fieldLength - i;
    }

    public byte[] readUtcTime(byte[] bArr, int i) throws CertificateParseException {
        // Requires tag 23 (UTCTime) at i, plus room in the array for the length byte.
        if (i < 0 || i + 1 >= bArr.length || bArr[i] != 23) {
            throw new CertificateParseException(RsaKeyParser.decodeText(""));
        }
        int i2 = i + 1;
        int timeLength = bArr[i2];
        // The length byte is read as a signed value, so values of 128 and above come out negative
        // and are rejected, as are lengths that run past the end of the array.
        if (timeLength < 0 || timeLength > bArr.length - i2 - 1) {
            throw new CertificateParseException(RsaKeyParser.decodeText(""));
        }
        byte[] bArr2 = new byte[timeLength];
        int length = i2 + 1;
        System.arraycopy(bArr, length, bArr2, 0, bArr2.length);
        return bArr2;
    }

    // +9時間して文字列を返す
    private byte[] normalizeTime(byte[] bArr) {
        // The six two-digit fields YY MM DD HH MM SS are parsed as ints; the year digits get a
        // decoded prefix before parsing.
        String str = new String(bArr);
        int parseInt = Integer.parseInt(DerParser.decodeText("") + str.substring(0, 2));
        int parseInt2 = Integer.parseInt(str.substring(2, 4));
        int parseInt3 = Integer.parseInt(str.substring(4, 6));
        int parseInt4 = Integer.parseInt(str.substring(6, 8));
        int parseInt5 = Integer.parseInt(str.substring(8, 10));
        int parseInt6 = Integer.parseInt(str.substring(10, 12));
        int i = 0;
        int i2;
        // The hour wraps past 23 and sets a one-day carry; for example, hour 20 becomes 5 with a
        // carry of 1.
        if (parseInt4 + 9 >= 24) {
            parseInt4 = parseInt4 + 9 + (-24);
            i = 1;
        } else {
            parseInt4 += 9;
        }
        // The month length comes from the month number: 31 for months 1, 3, 5, 7, 8, 10 and 12, a
        // computed value for February, and 30 for the rest.
        if (parseInt2 != 1 && parseInt2 != 3 && parseInt2 != 5 && parseInt2 != 7 && parseInt2 != 8 && parseInt2 != 10 && parseInt2 != 12) {
            if (parseInt2 == 2) {
                int i3 = parseInt % 4;
                // February has 29 days when the year is divisible by 400, or divisible by 4 but
                // not by 100. For example, 2000 and 2024 give 29, while 1900 gives 28.
                i2 = i3 == 0 && parseInt % 100 == 0 && parseInt % 400 == 0
                        || (i3 != 0 || parseInt % 100 != 0) && i3 == 0 ? 29 : 28;
            } else {
                i2 = 30;
            }
        } else {
            i2 = 31;
        }
        int i4 = i2;
        // A day pushed past the month length wraps and carries into the month; for example, day 31
        // of a 31-day month plus a carry becomes day 1.
        if (parseInt3 + i - i4 > 0) {
            parseInt3 = (parseInt3 + i) - i4;
            i = 1;
        } else {
            parseInt3 += i;
            i = 0;
        }
        // Month 12 plus a carry rolls over to month 1 and carries one into the year.
        if (parseInt2 + i - 12 > 0) {
            parseInt2 = 1;
            i = 1;
        } else {
            parseInt2 += i;
            i = 0;
        }
        int i5 = parseInt + i;
        // Only the last two digits of the year are kept, matching the two-digit year of UTCTime.
        String num = Integer.toString(i5 % 100);
        if (num.length() == 1) {
            num = "" + num;
        }
        String num2 = Integer.toString(parseInt2);
        if (num2.length() == 1) {
            num2 = "" + num2;
        }
        String num3 = Integer.toString(parseInt3);
        if (num3.length() == 1) {
            num3 = "" + num3;
        }
        String num4 = Integer.toString(parseInt4);
        if (num4.length() == 1) {
            num4 = "" + num4;
        }
        String num5 = Integer.toString(parseInt5);
        if (num5.length() == 1) {
            num5 = "" + num5;
        }
        String num6 = Integer.toString(parseInt6);
        if (num6.length() == 1) {
            num6 = "" + num6;
        }
        // The fields are reassembled as year, month, day, hour, minute and second, followed by
        // 'Z'.
        return new StringBuilder().insert(0, num).append(num2).append(num3).append(num4).append(num5).append(num6).append('Z').toString().getBytes();
    }
}
