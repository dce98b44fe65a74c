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

    public EncryptedContentInfoSizeFake(
        ASN1ObjectIdentifier contentType,
        AlgorithmIdentifier  contentEncryptionAlgorithm,
        DEROctetStreamString encryptedContent)
    {
        try
        {
            int contentLength = encryptedContent.getContentLength();

            ByteArrayOutputStream body = new ByteArrayOutputStream();
            body.write(contentType.getDEREncoded());
            body.write(contentEncryptionAlgorithm.getDEREncoded());
            body.write(DEROctetStreamString.header(DERTags.TAGGED, contentLength));

            prefix = DEROctetStreamString.prefix(DERTags.SEQUENCE | DERTags.CONSTRUCTED, body.toByteArray(), contentLength);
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
}
