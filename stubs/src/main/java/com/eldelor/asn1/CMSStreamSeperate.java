// Stands in for the toolkit vendor's com.eldelor.asn1.CMSStreamSeperate (no BouncyCastle version has it): splits a streamed CMS EnvelopedData and decrypts its content.
package com.eldelor.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import com.eldelor.asn1.cms.ContentInfoParser;
import com.eldelor.asn1.cms.EncryptedContentInfoParser;
import com.eldelor.asn1.cms.EnvelopedDataParser;
import com.eldelor.asn1.cms.IssuerAndSerialNumber;
import com.eldelor.asn1.cms.KeyTransRecipientInfo;
import com.eldelor.asn1.cms.RecipientIdentifier;
import com.eldelor.asn1.cms.RecipientInfo;
import com.eldelor.asn1.kisa.KISAObjectIdentifiers;
import com.eldelor.asn1.oiw.OIWObjectIdentifiers;
import com.eldelor.asn1.pkcs.PKCSObjectIdentifiers;
import com.eldelor.asn1.x500.X500Name;
import com.eldelor.asn1.x509.AlgorithmIdentifier;

import eldelor.jce.provider.pkcs.PKCS7Exception;
import javak.crypto.Cipher;
import javak.crypto.SecretKey;
import javak.crypto.spec.IvParameterSpec;
import javak.crypto.spec.SecretKeySpec;

/**
 * Separates a CMS EnvelopedData (ContentInfo) read from a stream: the constructor keeps the
 * recipient infos and the content encryption algorithm and copies the encrypted content bytes
 * to the output stream without holding them. decrykey then finds the recipient of a
 * certificate, unwraps the content key with its private key (RSA, PKCS#1 v1.5) and decrypts a
 * separated content stream (SEED, ARIA, DES or DES-EDE3 in CBC mode) through the "Eldelor"
 * provider.
 */
public class CMSStreamSeperate
{
    private ASN1Set             recipientInfos;
    private AlgorithmIdentifier contentEncryptionAlgorithm;

    private SecretKey           secretKey;
    private IvParameterSpec     secretIv;

    public CMSStreamSeperate(
        InputStream  in,
        OutputStream out)
        throws PKCS7Exception
    {
        try
        {
            ASN1StreamParser parser = new ASN1StreamParser(in);
            ContentInfoParser contentInfo = new ContentInfoParser((ASN1SequenceParser)parser.readObject());

            if (!PKCSObjectIdentifiers.envelopedData.equals(contentInfo.getContentType()))
            {
                throw new PKCS7Exception("(EldeLor) CMSStreamSeperate : content is not EnvelopedData, " + contentInfo.getContentType());
            }

            EnvelopedDataParser envelopedData =
                new EnvelopedDataParser((ASN1SequenceParser)contentInfo.getContent(DERTags.SEQUENCE));

            envelopedData.getVersion();
            envelopedData.getOriginatorInfo();
            recipientInfos = ASN1Set.getInstance(envelopedData.getRecipientInfos().getDERObject());

            EncryptedContentInfoParser encryptedContentInfo = envelopedData.getEncryptedContentInfo();
            contentEncryptionAlgorithm = encryptedContentInfo.getContentEncryptionAlgorithm();

            ASN1OctetStringParser content =
                (ASN1OctetStringParser)encryptedContentInfo.getEncryptedContent(DERTags.OCTET_STRING);

            if (content != null)
            {
                InputStream data = content.getOctetStream();
                byte[] buffer = new byte[4096];
                int read;

                while ((read = data.read(buffer)) != -1)
                {
                    out.write(buffer, 0, read);
                }
                out.flush();
            }
        }
        catch (IOException e)
        {
            throw new PKCS7Exception("(EldeLor) CMSStreamSeperate : EnvelopedData parse error " + e.toString());
        }
        catch (ClassCastException e)
        {
            throw new PKCS7Exception("(EldeLor) CMSStreamSeperate : EnvelopedData structure error " + e.toString());
        }
    }

    /**
     * Decrypts the separated content in for the recipient cert into out. Throws PKCS7Exception
     * with "Invalid Recepient" when the message has no recipient info for cert.
     */
    public void decrykey(
        X509Certificate cert,
        PrivateKey      key,
        InputStream     in,
        OutputStream    out)
        throws PKCS7Exception
    {
        KeyTransRecipientInfo recipient = findRecipient(cert);

        if (recipient == null)
        {
            throw new PKCS7Exception("(EldeLor) CMSStreamSeperate : Invalid Recepient, no recipient info for "
                + cert.getSubjectX500Principal().getName());
        }

        try
        {
            Cipher keyCipher = Cipher.getInstance("RSA", "Eldelor");
            keyCipher.init(Cipher.DECRYPT_MODE, key);
            byte[] keyBytes = keyCipher.doFinal(recipient.getEncryptedKey().getOctets());

            String algorithm = cipherName(contentEncryptionAlgorithm.getAlgorithm());
            byte[] iv = ASN1OctetString.getInstance(contentEncryptionAlgorithm.getParameters()).getOctets();

            secretKey = new SecretKeySpec(keyBytes, algorithm);
            secretIv = new IvParameterSpec(iv);

            Cipher cipher = Cipher.getInstance(algorithm + "/CBC/PKCS5Padding", "Eldelor");
            cipher.init(Cipher.DECRYPT_MODE, secretKey, secretIv);

            byte[] buffer = new byte[4096];
            int read;

            while ((read = in.read(buffer)) != -1)
            {
                byte[] plain = cipher.update(buffer, 0, read);
                if (plain != null)
                {
                    out.write(plain);
                }
            }

            out.write(cipher.doFinal());
            out.flush();
        }
        catch (PKCS7Exception e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new PKCS7Exception("(EldeLor) CMSStreamSeperate : EnvelopedData decrypt error " + e.toString());
        }
    }

    private KeyTransRecipientInfo findRecipient(
        X509Certificate cert)
    {
        X500Name issuer = X500Name.getInstance(cert.getIssuerX500Principal().getEncoded());
        BigInteger serial = cert.getSerialNumber();

        Enumeration e = recipientInfos.getObjects();

        while (e.hasMoreElements())
        {
            RecipientInfo info = RecipientInfo.getInstance(e.nextElement());

            if (info.isTagged())
            {
                continue;
            }

            KeyTransRecipientInfo ktri = (KeyTransRecipientInfo)info.getInfo();
            RecipientIdentifier rid = ktri.getRecipientIdentifier();

            if (rid.isTagged())
            {
                continue;
            }

            IssuerAndSerialNumber iasn = IssuerAndSerialNumber.getInstance(rid.getId());

            if (iasn.getSerialNumber().getValue().equals(serial) && iasn.getName().equals(issuer))
            {
                return ktri;
            }
        }

        return null;
    }

    private static String cipherName(
        ASN1ObjectIdentifier oid)
    {
        if (KISAObjectIdentifiers.seedCBC.equals(oid))
        {
            return "SEED";
        }
        if (KISAObjectIdentifiers.ariaCBC.equals(oid))
        {
            return "ARIA";
        }
        if (OIWObjectIdentifiers.desCBC.equals(oid))
        {
            return "DES";
        }
        if (PKCSObjectIdentifiers.des_EDE3_CBC.equals(oid))
        {
            return "DESEDE";
        }

        throw new PKCS7Exception("(EldeLor) CMSStreamSeperate : content cipher not supported, " + oid);
    }

    /** The content key, after decrykey. */
    public SecretKey getSecretKey()
    {
        return secretKey;
    }

    /** The content IV, after decrykey. */
    public IvParameterSpec getSecretIv()
    {
        return secretIv;
    }
}
