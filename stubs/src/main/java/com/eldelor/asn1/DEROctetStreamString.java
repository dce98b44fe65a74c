// Stands in for the toolkit vendor's com.eldelor.asn1.DEROctetStreamString (no BouncyCastle version has it): the header of a DER OCTET STRING whose body is streamed afterwards.
package com.eldelor.asn1;

import java.io.ByteArrayOutputStream;

/**
 * An OCTET STRING of contentLength bytes that are not held here: getDEREncoded() gives only the
 * tag and length, the caller writes the body right after. The *SizeFake CMS classes use it to
 * write an EnvelopedData header ahead of a streamed encrypted content.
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
     * Tag and definite length of the string as an OCTET STRING.
     */
    public byte[] getDEREncoded()
    {
        return header(DERTags.OCTET_STRING, contentLength);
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
}
