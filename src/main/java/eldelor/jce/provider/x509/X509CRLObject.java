/*
 * Wraps a parsed CertificateList and answers X509CRL queries by reading its fields on each call,
 * with nothing cached. Entry objects are built on demand by walking the revoked list from its
 * first entry and passing each entry's certificateIssuer to the next, which is how an indirect CRL
 * attributes its entries. isRevoked combines that walk with DN.getAltDN text, so both issuers are
 * compared in the same textual form. Extension lookups read the TBSCertList extensions, and the
 * OID-set helper is shared with X509CRLEntryObject.
 */
package eldelor.jce.provider.x509;

import com.eldelor.asn1.ASN1Encodable;
import com.eldelor.asn1.ASN1ObjectIdentifier;
import com.eldelor.asn1.DERIA5String;
import com.eldelor.asn1.DERObjectIdentifier;
import com.eldelor.asn1.x500.X500Name;
import com.eldelor.asn1.x509.CertificateList;
import com.eldelor.asn1.x509.DistributionPointName;
import com.eldelor.asn1.x509.GeneralName;
import com.eldelor.asn1.x509.GeneralNames;
import com.eldelor.asn1.x509.IssuingDistributionPoint;
import com.eldelor.asn1.x509.TBSCertList;
import com.eldelor.asn1.x509.X509Extension;
import com.eldelor.asn1.x509.X509Extensions;
import com.eldelor.util.x500.DN;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import eldelor.jce.util.JCEUtil;

/**
 * X.509 CRL (RFC 5280) over the ASN.1 CertificateList, with the Korean NPKI helpers used by
 * certificate validation (issuer DN in text form, IDP name, indirect CRL, AKI).
 */
public class X509CRLObject extends X509CRL
{
	/**
	 * The whole signed CRL; getEncoded re-encodes it as DER.
	 */
	private CertificateList c;

	public X509CRLObject(CertificateList c)
	{
		this.c = c;
	}

	/**
	 * @return date 가 thisUpdate 와 nextUpdate 사이이면 true
	 */
	public boolean checkValidity(Date date)
	{
		// Both bounds are inclusive and a missing nextUpdate leaves the range open: with
		// thisUpdate T and nextUpdate T+7 days, T+7 days gives true and T+8 days gives false.
		if (date.before(getThisUpdate())) return false;
		Date next = getNextUpdate();
		return next == null || !date.after(next);
	}

	public Principal getIssuerDN()
	{
		// Same text form that isRevoked compares against the certificate's issuer; getIssuerDN2
		// differs only in using DN.getAltDN2.
		X500Name name = X500Name.getInstance(c.getIssuer());
		return new X509Principal(DN.getAltDN(name.getRDNs()));
	}

	public Principal getIssuerDN2()
	{
		X500Name name = X500Name.getInstance(c.getIssuer());
		return new X509Principal(DN.getAltDN2(name.getRDNs()));
	}

	private X509Extension getExtension(ASN1ObjectIdentifier oid)
	{
		X509Extensions exts = c.getTBSCertList().getExtensions();
		// Null both without an extensions block and without the OID, so callers test one null.
		return exts == null ? null : exts.getExtension(oid);
	}

	private IssuingDistributionPoint getIDP()
	{
		X509Extension ext = getExtension(X509Extension.issuingDistributionPoint);
		// Parses the extension value anew on each call.
		return ext == null ? null : IssuingDistributionPoint.getInstance(X509Extension.convertValueToObject(ext));
	}

	/**
	 * @return IssuingDistributionPoint 의 fullName 중 URI (없으면 null)
	 */
	public String getIssuingDistributionPointName()
	{
		IssuingDistributionPoint idp = getIDP();
		// Null when there is no IDP or the IDP has no distributionPoint.
		if (idp == null || idp.getDistributionPoint() == null) return null;

		DistributionPointName dpn = idp.getDistributionPoint();
		// A nameRelativeToCRLIssuer form has no URI list, so it also gives null.
		if (dpn.getType() != DistributionPointName.FULL_NAME) return null;

		GeneralName[] nn = GeneralNames.getInstance(dpn.getName()).getNames();
		// Returns the first URI only; a fullName of only non-URI names gives null.
		for (int j = 0; j < nn.length; j++)
		{
			if (nn[j].getTagNo() == GeneralName.uniformResourceIdentifier)
			{
				return DERIA5String.getInstance(nn[j].getName()).getString();
			}
		}
		return null;
	}

	public boolean isIndirectCRL()
	{
		IssuingDistributionPoint idp = getIDP();
		// False when the IDP extension is absent.
		return idp != null && idp.isIndirectCRL();
	}

	/**
	 * 2.5.29.35, X509CertificateObject.getAuthorityKeyId 와 같은 형태
	 *
	 * @return keyIdentifier(16진), authorityCertIssuer, authorityCertSerialNumber
	 */
	public String[] getAuthorityKeyIdentifier()
	{
		// Passes null when the CRL has no AKI extension; the shared parser decides the result
		// then.
		return X509CertificateObject.authorityKeyId(getExtension(X509Extension.authorityKeyIdentifier));
	}

	private Set getExtensionOIDs(boolean critical)
	{
		// OID sets are reported only when getVersion() returns 2; any other version gives null
		// even with extensions present, which hasUnsupportedCriticalExtension reads as none.
		if (this.getVersion() != 2) return null;
		return extensionOIDs(c.getTBSCertList().getExtensions(), critical);
	}

	/** The OIDs of the critical (or the non-critical) extensions, null without extensions; also used by the CRL entries. */
	static Set extensionOIDs(X509Extensions exts, boolean critical)
	{
		// Null without extensions; with extensions but none of the requested criticality the
		// result is an empty set.
		if (exts == null) return null;

		// A new set on each call, so callers may change it without touching the CRL.
		Set set = new HashSet();
		Enumeration e = exts.oids();
		while (e.hasMoreElements())
		{
			DERObjectIdentifier oid = (DERObjectIdentifier)e.nextElement();
			if (critical == exts.getExtension(oid).isCritical())
			{
				set.add(oid.getId());
			}
		}
		return set;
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
		if (extns == null) return false;
		// Removing from the fresh set leaves the CRL untouched; IDP and delta CRL indicator are
		// the critical extensions treated as supported, so a CRL whose only critical extension is
		// IDP returns false.
		extns.remove(X509Extension.issuingDistributionPoint.getId());
		extns.remove(X509Extension.deltaCRLIndicator.getId());
		return !extns.isEmpty();
	}

	public byte[] getExtensionValue(String oid)
	{
		X509Extension ext = getExtension(new ASN1ObjectIdentifier(oid));
		if (ext == null) return null;
		try
		{
			// Null when the OID is absent; encoding failures surface as IllegalStateException, not
			// a checked exception.
			return ext.getValue().getEncoded();
		}
		catch (Exception e)
		{
			throw new IllegalStateException("(EldeLor) error parsing " + e.toString());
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

	public void verify(PublicKey key)
		throws CRLException, NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException, SignatureException
	{
		// The provider is fixed to the name "Eldelor".
		verify(key, "Eldelor");
	}

	public void verify(PublicKey key, String sigProvider)
		throws CRLException, NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException, SignatureException
	{
		// The outer signatureAlgorithm must equal the signature field inside TBSCertList before
		// any cryptography; a mismatch is a CRLException, not a SignatureException.
		if (!c.getSignatureAlgorithm().equals(c.getTBSCertList().getSignature()))
		{
			throw new CRLException("(EldeLor) X509CRLObject : Signature algorithm on CRL does not match TBSCertList.");
		}

		// An algorithm missing from the algName table is requested by its dotted OID.
		Signature sig = Signature.getInstance(getSigAlgName(), sigProvider);

		sig.initVerify(key);
		// The signed bytes are the DER re-encoding of TBSCertList.
		sig.update(this.getTBSCertList());
		if (!sig.verify(this.getSignature()))
		{
			// Error code 50008 is set only on a signature mismatch; exceptions thrown earlier
			// leave it unchanged.
			JCEUtil.setErrorcode("50008");
			throw new SignatureException("(EldeLor) X509CRLObject : CRL does not verify with supplied public key.");
		}
	}

	public int getVersion()
	{
		return c.getVersion();
	}

	public Principal getIssuerDNPrincipal()
	{
		return getIssuerDN();
	}

	public Date getThisUpdate()
	{
		return c.getThisUpdate().getDate();
	}

	public Date getNextUpdate()
	{
		// nextUpdate is optional in a CRL, so its absence gives null.
		return c.getNextUpdate() == null ? null : c.getNextUpdate().getDate();
	}

	public X509CRLEntry getRevokedCertificate(BigInteger serialNumber)
	{
		TBSCertList.CRLEntry[] certs = c.getRevokedCertificates();
		// Null when the CRL lists no revoked certificates.
		if (certs == null) return null;

		// The issuer carries along the walk: entries A-issuer, none, B-issuer give A, A, B, so the
		// walk always starts at the first entry even to find one serial.
		String certIssuer = null;
		for (int i = 0; i < certs.length; i++)
		{
			X509CRLEntryObject entry = new X509CRLEntryObject(certs[i], certIssuer);
			certIssuer = entry.getcertificateIssuer();
			if (certs[i].getUserCertificate().getValue().equals(serialNumber))
			{
				// Returns the first entry with the serial and stops the walk.
				return entry;
			}
		}
		return null;
	}

	public Set getRevokedCertificates()
	{
		TBSCertList.CRLEntry[] certs = c.getRevokedCertificates();
		// An absent or empty list gives null, not an empty set.
		if (certs == null || certs.length == 0) return null;

		Set set = new HashSet();
		String certIssuer = null;
		for (int i = 0; i < certs.length; i++)
		{
			X509CRLEntryObject entry = new X509CRLEntryObject(certs[i], certIssuer);
			certIssuer = entry.getcertificateIssuer();
			set.add(entry);
		}
		return set;
	}

	public byte[] getTBSCertList() throws CRLException
	{
		try
		{
			return c.getTBSCertList().getEncoded(ASN1Encodable.DER);
		}
		catch (Exception e)
		{
			throw new CRLException(e.toString());
		}
	}

	public byte[] getSignature()
	{
		return c.getSignature().getBytes();
	}

	public String getSigAlgName()
	{
		// Looked up by the algorithm OID in the table kept by X509CertificateObject.
		String name = (String)X509CertificateObject.algName.get(c.getSignatureAlgorithm().getAlgorithm());
		return name != null ? name : getSigAlgOID();
	}

	public String getSigAlgOID()
	{
		return c.getSignatureAlgorithm().getAlgorithm().getId();
	}

	public byte[] getSigAlgParams()
	{
		// Null both without parameters and when encoding them fails.
		if (c.getSignatureAlgorithm().getParameters() == null) return null;
		try
		{
			return c.getSignatureAlgorithm().getParameters().getDERObject().getEncoded(ASN1Encodable.DER);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public String toString()
	{
		return "X509CRLObject issuer=" + getIssuerDN().getName() + " thisUpdate=" + getThisUpdate()
			+ " nextUpdate=" + getNextUpdate();
	}

	/**
	 * 폐지 목록에 인증서의 일련번호가 있는지 (발급자 DN 이 다르면 false: 항목의 certificateIssuer, 없으면 CRL 의 발급자)
	 */
	public boolean isRevoked(Certificate cert)
	{
		// A non-X.509 certificate raises an unchecked exception instead of returning false.
		if (!cert.getType().equals("X.509"))
		{
			throw new RuntimeException("(EldeLor) X.509 CRL used with non X.509 Cert");
		}
		X509Certificate x509 = (X509Certificate)cert;
		X509CRLEntryObject entry = (X509CRLEntryObject)getRevokedCertificate(x509.getSerialNumber());
		if (entry == null) return false;
		// An entry's own or inherited certificateIssuer overrides the CRL issuer, as an indirect
		// CRL needs.
		String issuer = entry.getcertificateIssuer() != null ? entry.getcertificateIssuer() : getIssuerDN().getName();
		// Both sides are DN.getAltDN text, compared ignoring case, e.g. "CN=ca,O=x" matches
		// "cn=CA,o=X".
		return issuer.equalsIgnoreCase(DN.getAltDN(X500Name.getInstance(x509.getIssuerX500Principal().getEncoded()).getRDNs()));
	}
}
