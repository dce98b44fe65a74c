// Stands in for the toolkit vendor's com.eldelor.asn1.DEROctetStreamString (no BouncyCastle version has it): the header of a DER OCTET STRING whose body is streamed afterwards.
package com.eldelor.asn1;

import java.io.ByteArrayOutputStream;

/**
 * An OCTET STRING of contentLength bytes that are not held here: the caller writes them after the
 * DER headers. The *SizeFake CMS classes use it to write an EnvelopedData header ahead of a
 * streamed encrypted content.
 */
public class DEROctetStreamString
{
    private int contentLength;

    public DEROctetStreamString(
        int contentLength)
    {
        this.contentLength = contentLength;
    }

    public int getContentLength()
    {
        return contentLength;
    }

    /**
     * Identifier octet and DER definite length octets for a value of the given length.
     */
    public static byte[] header(
        int tag,
        int length)
    {
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();

        bOut.write(tag);

        if (length > 127)
        {
            int size = 1;
            int val = length;

            while ((val >>>= 8) != 0)
            {
                size++;
            }

            bOut.write((byte)(size | 0x80));

            for (int i = (size - 1) * 8; i >= 0; i -= 8)
            {
                bOut.write((byte)(length >> i));
            }
        }
        else
        {
            bOut.write((byte)length);
        }

        return bOut.toByteArray();
    }

    /**
     * The header of a value of the given tag whose contents are body followed by contentLength
     * bytes the caller writes afterwards, then body.
     */
    public static byte[] prefix(
        int    tag,
        byte[] body,
        int    contentLength)
    {
        byte[] head = header(tag, body.length + contentLength);
        byte[] out = new byte[head.length + body.length];

        System.arraycopy(head, 0, out, 0, head.length);
        System.arraycopy(body, 0, out, head.length, body.length);

        return out;
    }
}
