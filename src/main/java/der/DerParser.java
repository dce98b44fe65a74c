package der;

import asn1.CertificateParseException;
import asn1.TagLengthValue;

/**
 * A small DER (ASN.1) reader for the certificate and key parsers: each read checks the tag at an offset and returns
 * its header length, content length and content. Also holds the DER prefixes the parsers compare against.
 */
public final class DerParser {

    // OBJECT IDENTIFIER TLVs of the X.509 extensions (2.5.29.x)
    public static final byte[] subjectKeyIdentifierOid = {6, 3, 85, 29, 14};
    public static final byte[] keyUsageOid = {6, 3, 85, 29, 15};
    public static final byte[] subjectAltNameOid = {6, 3, 85, 29, 17};
    public static final byte[] issuerAltNameOid = {6, 3, 85, 29, 18};
    public static final byte[] basicConstraintsOid = {6, 3, 85, 29, 19};
    public static final byte[] crlDistributionPointsOid = {6, 3, 85, 29, 31};
    public static final byte[] authorityKeyIdentifierOid = {6, 3, 85, 29, 35};
    public static final byte[] extendedKeyUsageOid = {6, 3, 85, 29, 37};

    // OBJECT IDENTIFIER TLVs of the name attributes (2.5.4.x)
    public static final byte[] commonNameOid = {6, 3, 85, 4, 3};
    public static final byte[] countryNameOid = {6, 3, 85, 4, 6};
    public static final byte[] organizationNameOid = {6, 3, 85, 4, 10};
    public static final byte[] otherAttributeOid = {6, 3, 85, 4, 11};

    // AlgorithmIdentifier TLVs: rsaEncryption, sha256WithRSA, sha1WithRSA, md5WithRSA (each with NULL parameters)
    public static final byte[] publicKeyAlgorithm = algorithm(1);
    public static final byte[] defaultSignatureAlgorithm = algorithm(11);
    public static final byte[] alternateSignatureAlgorithm = algorithm(5);
    public static final byte[] fallbackSignatureAlgorithm = algorithm(4);

    public DerParser() {
    }

    private static byte[] algorithm(int pkcs1Arc) {
        return new byte[] {48, 13, 6, 9, 42, (byte) 134, 72, (byte) 134, (byte) 247, 13, 1, 1, (byte) pkcs1Arc, 5, 0};
    }

    /** Length octets at offset: headerLength = number of length octets, contentLength = the length. */
    public TagLengthValue readLength(byte[] data, int offset) throws CertificateParseException {
        if (offset < 0 || offset >= data.length) {
            throw new CertificateParseException(decodeText(""));
        }
        TagLengthValue tlv = new TagLengthValue();
        int first = data[offset] & 255;
        if (first < 128) {
            tlv.headerLength = 1;
            tlv.contentLength = first;
        } else {
            int count = first & 127;
            if (count == 0 || count > 4 || offset + count >= data.length) {
                throw new CertificateParseException(decodeText(""));
            }
            int length = 0;
            for (int i = 1; i <= count; i++) {
                length = (length << 8) | (data[offset + i] & 255);
            }
            tlv.headerLength = count + 1;
            tlv.contentLength = length;
        }
        if (tlv.contentLength < 0 || tlv.contentLength > data.length - offset - tlv.headerLength) {
            throw new CertificateParseException(decodeText(""));
        }
        return tlv;
    }

    /** Header of a constructed element with the given tag: headerLength = tag and length octets. */
    private TagLengthValue readHeader(byte[] data, int offset, int tag) throws CertificateParseException {
        if (offset < 0 || offset >= data.length || (data[offset] & 255) != tag) {
            throw new CertificateParseException(decodeText(""));
        }
        TagLengthValue tlv = readLength(data, offset + 1);
        tlv.headerLength += 1;
        tlv.tag = tag;
        return tlv;
    }

    /** A whole primitive element: headerLength = the element's total length, value = its content. */
    private TagLengthValue readPrimitive(byte[] data, int offset, int tag) throws CertificateParseException {
        TagLengthValue tlv = readHeader(data, offset, tag);
        tlv.value = new byte[tlv.contentLength];
        System.arraycopy(data, offset + tlv.headerLength, tlv.value, 0, tlv.contentLength);
        tlv.headerLength += tlv.contentLength;
        return tlv;
    }

    public TagLengthValue readSequence(byte[] data, int offset) throws CertificateParseException {
        return readHeader(data, offset, 48);
    }

    /** A context-specific constructed tag [n]: status = n, headerLength = tag and length octets. */
    public TagLengthValue readContextTag(byte[] data, int offset) throws CertificateParseException {
        if (offset < 0 || offset >= data.length || (data[offset] & 0xE0) != 0xA0) {
            throw new CertificateParseException(decodeText(""));
        }
        TagLengthValue tlv = readHeader(data, offset, data[offset] & 255);
        tlv.status = data[offset] & 31;
        return tlv;
    }

    public TagLengthValue readInteger(byte[] data, int offset) throws CertificateParseException {
        return readPrimitive(data, offset, 2);
    }

    public TagLengthValue readBoolean(byte[] data, int offset) throws CertificateParseException {
        return readPrimitive(data, offset, 1);
    }

    public TagLengthValue readOctetString(byte[] data, int offset) throws CertificateParseException {
        return readPrimitive(data, offset, 4);
    }

    /** A BIT STRING: value and contentLength leave out the unused-bits octet. */
    public TagLengthValue readBitString(byte[] data, int offset) throws CertificateParseException {
        TagLengthValue tlv = readPrimitive(data, offset, 3);
        if (tlv.contentLength < 1) {
            throw new CertificateParseException(decodeText(""));
        }
        tlv.status = tlv.value[0];
        byte[] bits = new byte[tlv.contentLength - 1];
        System.arraycopy(tlv.value, 1, bits, 0, bits.length);
        tlv.value = bits;
        tlv.contentLength = bits.length;
        return tlv;
    }

    /** Compares length bytes of a at aOffset with b at bOffset; 0 when equal (or when b is too short: -1). */
    public int compare(byte[] a, int aOffset, byte[] b, int bOffset, int length) {
        if (aOffset < 0 || bOffset < 0 || aOffset + length > a.length || bOffset + length > b.length) {
            return -1;
        }
        for (int i = 0; i < length; i++) {
            int diff = (a[aOffset + i] & 255) - (b[bOffset + i] & 255);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    // The code's own strings are hidden; these decoders pass their argument through unchanged.
    public static String decode(String text) {
        return text;
    }

    public static String decodeText(String text) {
        return text;
    }

    public static String decodeValue(String text) {
        return text;
    }
}
