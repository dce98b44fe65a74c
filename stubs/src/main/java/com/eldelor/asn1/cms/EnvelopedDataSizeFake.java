// Stands in for the toolkit vendor's com.eldelor.asn1.cms.EnvelopedDataSizeFake (no BouncyCastle version has it): an EnvelopedData header for a streamed content.
package com.eldelor.asn1.cms;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import com.eldelor.asn1.ASN1Set;
import com.eldelor.asn1.DERInteger;
import com.eldelor.asn1.DEROctetStreamString;
import com.eldelor.asn1.DERTaggedObject;
import com.eldelor.asn1.DERTags;

/**
 * EnvelopedData ::= SEQUENCE { version, originatorInfo [0] OPTIONAL, recipientInfos,
 * encryptedContentInfo } with the encrypted content left out (see EncryptedContentInfoSizeFake).
 * Unprotected attributes would follow the content, so they cannot be given here.
 */
public class EnvelopedDataSizeFake
{
    private byte[] prefix;

    public EnvelopedDataSizeFake(
        OriginatorInfo               originatorInfo,
        ASN1Set                      recipientInfos,
        EncryptedContentInfoSizeFake encryptedContentInfo,
        ASN1Set                      unprotectedAttrs,
        int                          contentLength)
    {
        if (unprotectedAttrs != null)
        {
            throw new IllegalArgumentException("(EldeLor) unprotectedAttrs can't precede a streamed content");
        }

        try
        {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // RFC 3852 6.1: version 2 with originatorInfo, else 0 (issuer and serial recipients).
            body.write(new DERInteger(originatorInfo != null ? 2 : 0).getDEREncoded());
            if (originatorInfo != null)
            {
                body.write(new DERTaggedObject(false, 0, originatorInfo).getDEREncoded());
            }
            body.write(recipientInfos.getDEREncoded());
            body.write(encryptedContentInfo.getDEREncoded());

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
