/*
 * Presents one TBSCertList.CRLEntry as an X509CRLEntry, reading serial, revocation date and
 * extensions from it on each call. The only computed state is certificateIssuer, fixed in the
 * constructor from the entry's own certificateIssuer extension or, failing that, from the value
 * passed in, which X509CRLObject supplies from the preceding entry while walking the list in
 * order. Extension OID sets come from the static helper shared with X509CRLObject.
 */
package eldelor.jce.provider.x509;

import com.eldelor.asn1.ASN1Encodable;
import com.eldelor.asn1.ASN1ObjectIdentifier;
import com.eldelor.asn1.DEREncodable;
import com.eldelor.asn1.x500.X500Name;
import com.eldelor.asn1.x509.GeneralName;
import com.eldelor.asn1.x509.GeneralNames;
import com.eldelor.asn1.x509.TBSCertList;
import com.eldelor.asn1.x509.X509Extension;
import com.eldelor.asn1.x509.X509Extensions;
import com.eldelor.util.x500.DN;

import java.math.BigInteger;
import java.security.cert.CRLException;
import java.security.cert.X509CRLEntry;
import java.util.Date;
import java.util.Set;

/**
 * One revoked certificate of an X509CRLObject. certificateIssuer is the one of the entry or, for
 * an indirect CRL, the one carried over from the entry before it.
 */
public class X509CRLEntryObject extends X509CRLEntry
{
	/**
	 * The parsed entry; every accessor reads from it.
	 */
	private TBSCertList.CRLEntry c;
	/**
	 * Text form from DN.getAltDN, either this entry's own or the one inherited from the entry
	 * before it.
	 */
	private String certificateIssuer;

	public X509CRLEntryObject(TBSCertList.CRLEntry c, String previousCertificateIssuer)
	{
		this.c = c;
		// c must be assigned first because readCertificateIssuer reads the entry's extensions.
		String issuer = readCertificateIssuer();
		this.certificateIssuer = issuer != null ? issuer : previousCertificateIssuer;
	}

	private String readCertificateIssuer()
	{
		X509Extensions exts = c.getExtensions();
		if (exts == null) return null;
		X509Extension ext = exts.getExtension(X509Extension.certificateIssuer);
		if (ext == null) return null;
		try
		{
			// The first directoryName wins; other GeneralName kinds such as URIs are skipped.
			GeneralName[] names = GeneralNames.getInstance(X509Extension.convertValueToObject(ext)).getNames();
			for (int i = 0; i < names.length; i++)
			{
				if (names[i].getTagNo() == GeneralName.directoryName)
				{
					return DN.getAltDN(X500Name.getInstance(names[i].getName()).getRDNs());
				}
			}
		}
		catch (Exception e)
		{
			// Any parse failure counts as no extension, so the entry inherits the previous issuer.
			return null;
		}
		return null;
	}

	/**
	 * @return CRL Entry 확장의 certificateIssuer DN (없으면 null)
	 */
	public String getcertificateIssuer()
	{
		// Null only when neither this entry nor the value handed to the constructor names an
		// issuer.
		return certificateIssuer;
	}

	private Set getExtensionOIDs(boolean critical)
	{
		// Unlike X509CRLObject, no version check is made here.
		return X509CRLObject.extensionOIDs(c.getExtensions(), critical);
	}

	public Set getCriticalExtensionOIDs()
	{
		return getExtensionOIDs(true);
	}

	public Set getNonCriticalExtensionOIDs()
	{
		return getExtensionOIDs(false);
	}

	public boolean hasUnsupportedCriticalExtension()
	{
		Set extns = getCriticalExtensionOIDs();
		// Every critical entry extension counts as unsupported; none is exempted.
		return extns != null && !extns.isEmpty();
	}

	public byte[] getExtensionValue(String oid)
	{
		X509Extensions exts = c.getExtensions();
		if (exts == null) return null;
		// Returns null both without an extensions block and without the requested OID.
		X509Extension ext = exts.getExtension(new ASN1ObjectIdentifier(oid));
		if (ext == null) return null;
		try
		{
			return ext.getValue().getEncoded();
		}
		catch (Exception e)
		{
			throw new RuntimeException("(EldeLor) error encoding " + e.toString());
		}
	}

	public byte[] getEncoded() throws CRLException
	{
		try
		{
			return c.getEncoded(ASN1Encodable.DER);
		}
		catch (Exception e)
		{
			throw new CRLException(e.toString());
		}
	}

	public BigInteger getSerialNumber()
	{
		return c.getUserCertificate().getValue();
	}

	public Date getRevocationDate()
	{
		return c.getRevocationDate().getDate();
	}

	public boolean hasExtensions()
	{
		return c.getExtensions() != null;
	}

	public String toString()
	{
		// Uses only the serial number and revocation date, not the issuer.
		return "      userCertificate: " + getSerialNumber() + "\n       revocationDate: " + getRevocationDate() + "\n";
	}
}
