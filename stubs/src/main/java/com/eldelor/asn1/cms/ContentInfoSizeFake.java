// Stands in for the toolkit vendor's com.eldelor.asn1.cms.ContentInfoSizeFake (no BouncyCastle version has it): a ContentInfo header for a streamed EnvelopedData.
package com.eldelor.asn1.cms;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import com.eldelor.asn1.ASN1ObjectIdentifier;
import com.eldelor.asn1.DEROctetStreamString;
import com.eldelor.asn1.DERTags;

/**
 * ContentInfo ::= SEQUENCE { contentType, content [0] EXPLICIT EnvelopedData } up to the
 * encrypted content: getDEREncoded() gives the DER header whose lengths count the contentLength
 * bytes the caller writes afterwards.
 */
public class ContentInfoSizeFake
{
    private byte[] prefix;

    public ContentInfoSizeFake(
        ASN1ObjectIdentifier  contentType,
        EnvelopedDataSizeFake content,
        int                   contentLength)
    {
        try
        {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            body.write(contentType.getDEREncoded());
            body.write(DEROctetStreamString.prefix(DERTags.TAGGED | DERTags.CONSTRUCTED, content.getDEREncoded(), contentLength));

            prefix = DEROctetStreamString.prefix(DERTags.SEQUENCE | DERTags.CONSTRUCTED, body.toByteArray(), contentLength);
        }
        catch (IOException e)
        {
            throw new IllegalStateException(e.toString());
        }
    }

    /** The DER header, up to and excluding the encrypted content. */
    public byte[] getDEREncoded()
    {
        return prefix;
    }
}
