/*
 * A mutable result filled by DerParser reads, holding the header and content sizes, the tag, a
 * status code and the value bytes.
 */
package asn1;

public final class TagLengthValue {
    public int headerLength = 0;
    public int contentLength = 0;
    public int tag = 0;
    public int status = 0;
    public byte[] value = null;

    public TagLengthValue() {
    }
}
