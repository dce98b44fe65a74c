// Stands in for the toolkit vendor's com.eldelor.asn1.cms.EncryptedContentInfoSizeFake (no BouncyCastle version has it): an EncryptedContentInfo header for a streamed content.
package com.eldelor.asn1.cms;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import com.eldelor.asn1.ASN1ObjectIdentifier;
import com.eldelor.asn1.DEROctetStreamString;
import com.eldelor.asn1.DERTags;
import com.eldelor.asn1.x509.AlgorithmIdentifier;

/**
 * EncryptedContentInfo ::= SEQUENCE { contentType, contentEncryptionAlgorithm,
 * encryptedContent [0] IMPLICIT OCTET STRING } with the encrypted content left out: the
 * encoding ends with the [0] header and its lengths count the content written after it.
 */
public class EncryptedContentInfoSizeFake
{
    private byte[] prefix;
    private int    contentLength;

    public EncryptedContentInfoSizeFake(
        ASN1ObjectIdentifier contentType,
        AlgorithmIdentifier  contentEncryptionAlgorithm,
        DEROctetStreamString encryptedContent)
    {
        try
        {
            contentLength = encryptedContent.getContentLength();

            ByteArrayOutputStream body = new ByteArrayOutputStream();
            body.write(contentType.getDEREncoded());
            body.write(contentEncryptionAlgorithm.getDEREncoded());
            body.write(DEROctetStreamString.header(DERTags.TAGGED, contentLength));

            byte[] b = body.toByteArray();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(DEROctetStreamString.header(DERTags.SEQUENCE | DERTags.CONSTRUCTED, b.length + contentLength));
            out.write(b);

            prefix = out.toByteArray();
        }
        catch (IOException e)
        {
            throw new IllegalStateException(e.toString());
        }
    }

    /** Everything before the encrypted content. */
    public byte[] getDEREncoded()
    {
        return prefix;
    }

    /** Length of the whole EncryptedContentInfo, content included. */
    public int getEncodedLength()
    {
        return prefix.length + contentLength;
    }

    public int getContentLength()
    {
        return contentLength;
    }
}
