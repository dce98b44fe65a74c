/*
 * Wraps a parsed X509CertificateStructure as a java.security.cert.X509Certificate, answering both
 * the standard accessors and many extension-specific queries by reading the stored structure again
 * on each call, with nothing cached. Most extension getters follow one path: take the TBS
 * extensions, look up one OID, decode the value into its ASN.1 type with convertValueToObject,
 * then pick or format a field. When the extension is absent they return null, false, -1, 0 or an
 * empty string, depending on the method. The only instance state is the wrapped structure; the
 * static algName table supplies the JCA signature names that verify needs. verify(PublicKey)
 * checks the signature over the DER-encoded TBS bytes and defaults to the Eldelor provider.
 */
package eldelor.jce.provider.x509;

import com.eldelor.KCaseLogging;
import com.eldelor.asn1.ASN1InputStream;
import com.eldelor.asn1.ASN1Object;
import com.eldelor.asn1.ASN1ObjectIdentifier;
import com.eldelor.asn1.ASN1OctetString;
import com.eldelor.asn1.ASN1Sequence;
import com.eldelor.asn1.ASN1TaggedObject;
import com.eldelor.asn1.DERBitString;
import com.eldelor.asn1.DERIA5String;
import com.eldelor.asn1.DERInteger;
import com.eldelor.asn1.DERSequence;
import com.eldelor.asn1.DERTaggedObject;
import com.eldelor.asn1.kisa.KISAObjectIdentifiers;
import com.eldelor.asn1.korea.IdentifyData;
import com.eldelor.asn1.misc.MiscObjectIdentifiers;
import com.eldelor.asn1.misc.NetscapeCertType;
import com.eldelor.asn1.misc.NetscapeRevocationURL;
import com.eldelor.asn1.misc.VerisignCzagExtension;
import com.eldelor.asn1.pkcs.PKCSObjectIdentifiers;
import com.eldelor.asn1.util.ASN1Dump;
import com.eldelor.asn1.x500.AttributeTypeAndValue;
import com.eldelor.asn1.x500.X500Name;
import com.eldelor.asn1.x509.AccessDescription;
import com.eldelor.asn1.x509.AuthorityInformationAccess;
import com.eldelor.asn1.x509.AuthorityKeyIdentifier;
import com.eldelor.asn1.x509.BasicConstraints;
import com.eldelor.asn1.x509.CRLDistPoint;
import com.eldelor.asn1.x509.DistributionPoint;
import com.eldelor.asn1.x509.DistributionPointName;
import com.eldelor.asn1.x509.GeneralName;
import com.eldelor.asn1.x509.GeneralNames;
import com.eldelor.asn1.x509.GeneralSubtree;
import com.eldelor.asn1.x509.KeyUsage;
import com.eldelor.asn1.x509.NameConstraints;
import com.eldelor.asn1.x509.PolicyInformation;
import com.eldelor.asn1.x509.PolicyMappings;
import com.eldelor.asn1.x509.PolicyQualifierId;
import com.eldelor.asn1.x509.PolicyQualifierInfo;
import com.eldelor.asn1.x509.SubjectKeyIdentifier;
import com.eldelor.asn1.x509.SubjectPublicKeyInfo;
import com.eldelor.asn1.x509.X509CertificateStructure;
import com.eldelor.asn1.x509.X509Extension;
import com.eldelor.asn1.x509.X509Extensions;
import com.eldelor.asn1.x509.X509ObjectIdentifiers;
import com.eldelor.asn1.x9.X9ObjectIdentifiers;
import com.eldelor.util.encoders.Hex;
import com.eldelor.util.x500.DN;
import com.eldelor.wizsign.sdk.SdkHelpers;

import java.io.IOException;
import java.io.PrintStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.security.spec.X509EncodedKeySpec;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

import eldelor.jce.util.JCEUtil;

/**
 * Holds no state besides the wrapped structure and offers no way to replace it, so every getter on
 * one instance describes the same certificate.
 */
public class X509CertificateObject extends X509Certificate
{
	/**
	 * The decoded certificate that every accessor reads from; set once by the constructor.
	 */
	private X509CertificateStructure certificate;

	/**
	 * Maps each signature algorithm OID to the name passed to Signature.getInstance in verify. A
	 * Hashtable keeps one value per key, so where an OID is put twice the later name is the one
	 * kept: MD2 with RSA ends as MD2WITHRSA, MD5 with RSA as MD5WITHRSA, SHA-1 with RSA as
	 * SHA1WITHRSA, DSA with SHA-1 as DSAWITHSHA1 and ECDSA with SHA-1 as ECDSAWITHSHA1.
	 */
	static Hashtable algName = new Hashtable(); // signature algorithm names, also for CRLs
	static
	{
		algName.put(PKCSObjectIdentifiers.md2WithRSAEncryption, "MD2WITHRSAENCRYPTION");
		algName.put(PKCSObjectIdentifiers.md2WithRSAEncryption, "MD2WITHRSA");
		algName.put(PKCSObjectIdentifiers.md5WithRSAEncryption, "MD5WITHRSAENCRYPTION");
		algName.put(PKCSObjectIdentifiers.md5WithRSAEncryption, "MD5WITHRSA");
		algName.put(PKCSObjectIdentifiers.sha1WithRSAEncryption, "SHA1WITHRSAENCRYPTION");
		algName.put(PKCSObjectIdentifiers.sha1WithRSAEncryption, "SHA1WITHRSA");
		algName.put(X9ObjectIdentifiers.id_dsa_with_sha1, "SHA1WITHDSA");
		algName.put(PKCSObjectIdentifiers.sha256WithRSAEncryption, "SHA256WITHRSA");
		algName.put(PKCSObjectIdentifiers.sha384WithRSAEncryption, "SHA384WITHRSA");
		algName.put(PKCSObjectIdentifiers.sha512WithRSAEncryption, "SHA512WITHRSA");
		algName.put(X9ObjectIdentifiers.ecdsa_with_SHA256, "SHA256WITHECDSA");
		algName.put(X9ObjectIdentifiers.id_dsa_with_sha1, "DSAWITHSHA1");
		algName.put(X9ObjectIdentifiers.ecdsa_with_SHA1, "SHA1WITHECDSA");
		algName.put(X9ObjectIdentifiers.ecdsa_with_SHA1, "ECDSAWITHSHA1");
			
		// The KCDSA names only resolve in verify if the chosen provider registers Signature
		// services under these exact strings.
		algName.put(KISAObjectIdentifiers.kcdsaWithHAS160, "KCDSAWITHHAS160");
		algName.put(KISAObjectIdentifiers.kcdsaWithSHA256, "SHA256WITHKCDSA");
	}

	/**
	 * The argument is stored as given with no null check; a null structure fails only when a
	 * getter first dereferences it.
	 */
	public X509CertificateObject(X509CertificateStructure c)
	{
		this.certificate = c;
	}

	/**
	 * Returns the inner octets of the extension's OCTET STRING, which are the DER encoding of the
	 * extension's own structure, or null when there are no extensions or no such OID.
	 * getBasicConstraints, getExtKeyUsage and getKeyUsage parse this result themselves, unlike
	 * getExtensionValue, which returns the OCTET STRING encoding including its tag and length.
	 */
	private byte[] getExtensionBytes(ASN1ObjectIdentifier oid)
	{
		X509Extensions exts = certificate.getTBSCertificate().getExtensions();

		if (exts != null)
		{
			X509Extension ext = exts.getExtension(oid);

			if (ext != null)
			{
				return ext.getValue().getOctets();
			}
		}

		return null;
	}

	/**
	 * Checks the validity of the certificate
	 */
	public void checkValidity() throws CertificateExpiredException, CertificateNotYetValidException
	{
		// Uses the current system clock as the reference instant.
		checkValidity(new Date());
	}

	/**
	 * Checks the validity of the certificate under a specific date
	 * 
	 * @param date
	 *            Date object
	 */
	public void checkValidity(Date date) throws CertificateExpiredException, CertificateNotYetValidException
	{
		// Both tests are strict, so an instant exactly equal to notAfter or notBefore passes.
		// Expiry is tested first: if a certificate had notBefore later than notAfter, a date
		// between them would be reported as expired.
		if (date.getTime() > getNotAfter().getTime())
		{
			// The message shows the raw time string of the ASN.1 time object rather than the
			// formatted Date.
			throw new CertificateExpiredException("certificate expired on "
					+ certificate.getEndDate().getTime());
		}
		if (date.getTime() < getNotBefore().getTime())
		{
			throw new CertificateNotYetValidException("certificate not valid till "
					+ certificate.getStartDate().getTime());
		}
	}

	/**
	 * 1.3.6.1.5.5.7.1.1
	 * 
	 * @return caIssuers URL
	 */
	public String getAuthorityInfoAccess()
	{
		// Stays null unless a caIssuers access description is found, so null means either no AIA
		// extension or no caIssuers entry.
		String ss = null;
		
		X509Extensions exts = certificate.getTBSCertificate().getExtensions();
		X509Extension extension = (exts == null) ? null : exts.getExtension(X509Extension.authorityInfoAccess);
		
		if (extension == null) return null;

		AccessDescription[] aia = AuthorityInformationAccess.getInstance(X509Extension.convertValueToObject(extension)).getAccessDescriptions();
		// The first caIssuers entry wins; later ones are never read.
		for (int i = 0; i < aia.length; i++)
		{
			if ((aia[i].getAccessMethod()).equals(X509ObjectIdentifiers.id_ad_caIssuers))
			{
				// The location is read as an IA5String, the encoding a uniformResourceIdentifier
				// GeneralName carries.
				ss = DERIA5String.getInstance(aia[i].getAccessLocation().getName()).getString();
				break;
			}
		}

		// Logs the result on every call, including when it is null.
		KCaseLogging.println("AIA url : " + ss);
		return ss;
	}

	/**
	 * Counterpart to getAuthorityInfoAccess for the OCSP access method. It returns an empty string
	 * rather than null when the extension or an OCSP entry is missing, so callers test for
	 * emptiness.
	 */
	public String getAuthorityInfoAccessOCSP()
	{
		String ss = "";
		
		X509Extensions exts = certificate.getTBSCertificate().getExtensions();
		X509Extension extension = (exts == null) ? null : exts.getExtension(X509Extension.authorityInfoAccess);

		if (extension == null) return "";

		AccessDescription[] aia = AuthorityInformationAccess.getInstance(X509Extension.convertValueToObject(extension)).getAccessDescriptions();
		for (int i = 0; i < aia.length; i++)
		{
			if ((aia[i].getAccessMethod()).equals(X509ObjectIdentifiers.id_ad_ocsp))
			{
				ss = DERIA5String.getInstance(aia[i].getAccessLocation().getName()).getString();
				break;
			}
		}

		return ss;
	}

	/**
	 * 2.5.29.35
	 * 
	 * @return keyIdentifier, authorityCertIssuer, authorityCertSerialNumber
	 */
	public String[] getAuthorityKeyId()
	{
		// Delegates decoding to the static helper so the same field layout is produced wherever an
		// AKI extension is read.
		X509Extensions exts = certificate.getTBSCertificate().getExtensions();
		X509Extension ext = (exts == null) ? null : exts.getExtension(X509Extension.authorityKeyIdentifier);

		return authorityKeyId(ext);
	}

	/** The fields of an AKI extension as getAuthorityKeyId gives them (also read from CRLs); null without one. */
	static String[] authorityKeyId(X509Extension ext)
	{
		if (ext == null)
		{
			return null;
		}

		AuthorityKeyIdentifier authority = AuthorityKeyIdentifier.getInstance(X509Extension.convertValueToObject(ext));
		// Fields are filled left to right and absent ones are skipped, so positions shift.
		// Example: with no keyIdentifier but an issuer and a serial, ss[0] is the issuer DN, ss[1]
		// the serial and ss[2] stays null.
		String[] ss = new String[3];
		int index = 0;

		if (null != authority.getKeyIdentifier())
		{
			// Reading the bytes as an unsigned BigInteger and printing base 16 drops leading zeros
			// and prints lower case: bytes 00 0A give "a", not "000a".
			BigInteger  bi = new BigInteger(1, authority.getKeyIdentifier());
			ss[index] = bi.toString(16);
			index ++;
		}

		GeneralNames gn = authority.getAuthorityCertIssuer();
		if (null != gn)
		{
			GeneralName[] gname = gn.getNames();
			if (gname.length > 0)
			{
				for (int i = 0; i < gname.length; i ++)
				{
					// Only the first directoryName among the issuer names is used; other name
					// forms are ignored.
					if (gname[i].getTagNo() == GeneralName.directoryName)
					{
						ss[index] = DN.getAltDN2(X500Name.getInstance(gname[i].getName()).getRDNs());
						index ++;
						
						break;
					}
				}
			}
		}

		BigInteger ret = authority.getAuthorityCertSerialNumber();
		if (null != ret)
		{
			// The serial is written in decimal, unlike the key identifier, which is hex.
			ss[index] = ret.toString();
		}
		
		return ss;
	}

	/**
	 * @return keyIdentifier 를 가져온다.
	 */
	public byte[] getAuthorityKeyIdentifier()
	{
		X509Extensions exts = certificate.getTBSCertificate().getExtensions();
		X509Extension ext = (exts == null) ? null : exts.getExtension(X509Extension.authorityKeyIdentifier);

		if (ext == null)
		{
			return null;
		}

		AuthorityKeyIdentifier authority = AuthorityKeyIdentifier.getInstance(X509Extension.convertValueToObject(ext));
		return authority.getKeyIdentifier();
	}

	/**
	 * 2.5.29.19 목적 : X.509 인증서가 CA 에서 사용될 경우, 이 확장은 해당 인증서가 CA 인증서인지와 사용자, 또는 해당 인증서 디지털 서명에 대한
	 * 검증 인증서 검증 시, 해당 인증서가 사용되는 통로(경로 - path)가 얼마나 길어야 하는가를 나타낸다.
	 * 
	 * @returns -1 - 일반 사용자 0~Max Integer 값 : 사용될수 있는 CA 인증서의 깊이
	 */
	public int getBasicConstraints()
	{
		// Result rules: -1 when the extension is absent, cannot be parsed or says not a CA;
		// Integer.MAX_VALUE for a CA with no pathLenConstraint; otherwise the constraint value.
		// Example: cA TRUE with pathLen 0 gives 0, meaning no further CA may follow.
		int pathLength = -1;

		try
		{
			byte[] ba = getExtensionBytes(X509Extension.basicConstraints);

			if (ba != null)
			{
				// Any decoding exception is swallowed before pathLength is assigned, so a
				// malformed extension yields -1, the same as an end-entity certificate.
				BasicConstraints bc = BasicConstraints.getInstance(ASN1Object.fromByteArray(ba));

				if (bc.isCA())
					if (bc.getPathLenConstraint() == null)
					{
						pathLength = Integer.MAX_VALUE;
					}
					else
					{
						pathLength = bc.getPathLenConstraint().intValue();
					}
				else
					pathLength = -1;
			}
		}
		catch (Exception e)
		{
		}

		return pathLength;
	}

	/**
	 * Ignores the cA flag and reports -1 when pathLenConstraint is absent. Example: a CA without a
	 * constraint gives Integer.MAX_VALUE from getBasicConstraints but -1 here.
	 */
	public int getBasicConstraintsPathLenghtConstraint()
	{
		X509Extensions exts = certificate.getTBSCertificate().getExtensions();
		X509Extension ext = (exts == null) ? null : exts.getExtension(X509Extension.basicConstraints);
		
		if (ext == null) return -1;

		BasicConstraints bc = BasicConstraints.getInstance(X509Extension.convertValueToObject(ext));
		BigInteger ret = bc.getPathLenConstraint();
		
		if (ret != null) return ret.intValue();
		else return -1;
	}

	public String[] getCPpolicyQualifiers()
	{
		X509Extensions exts = certificate.getTBSCertificate().getExtensions();
		X509Extension ext = (exts == null) ? null : exts.getExtension(X509Extension.certificatePolicies);
		
		if (ext == null) return null;
		
		// Only the first PolicyInformation in the certificatePolicies sequence is examined;
		// qualifiers of later policies are not returned.
		PolicyInformation policyInformation = PolicyInformation.getInstance(ASN1Sequence.getInstance(X509Extension.convertValueToObject(ext)).getObjectAt(0));
		if (policyInformation.getPolicyQualifiers() == null) return null;
		ASN1Sequence pq = ASN1Sequence.getInstance(policyInformation.getPolicyQualifiers());

		Enumeration objects = pq.getObjects();
		// The array has one slot per qualifier and is filled in encoding order.
		String[] ss = new String[pq.size()];
		int index = 0;
		while (objects.hasMoreElements())
		{
			PolicyQualifierInfo pqi = PolicyQualifierInfo.getInstance(objects.nextElement());
			// Each entry is the string form of the qualifier value, such as the text of a CPS URI.
			ss[index] = pqi.getQualifier().toString();
			index ++;
		}

		return ss;
	}

	/**
	 * 2.5.29.31 Extension
	 *
	 * @return DistributionPoint[]  Ext parsed
	 */
	public DistributionPoint[] getCRLDPDistributionPointName()
	{
		X509Extensions exts = certificate.getTBSCertificate().getExtensions();
		X509Extension ext = (exts == null) ? null : exts.getExtension(X509Extension.cRLDistributionPoints);

		if (ext == null)
		{
			return null;
		}

		CRLDistPoint distPoint = CRLDistPoint.getInstance(X509Extension.convertValueToObject(ext));
		DistributionPoint[] distPoints = distPoint.getDistributionPoints();

		// An empty distribution point list is reported as null, the same as a missing extension.
		if (distPoints.length > 0)
		{
			return distPoints;
		}
		else
		{
			return null;
		}
	}

	/**
	 * RFC3280..2.5.29.31
	 *
	 * @return 첫 번째 nameRelativeToCRLIssuer 형태의 배포 지점 이름
	 */
	public String getCRLDPcRLIssuer()
	{
		X509Extensions exts = certificate.getTBSCertificate().getExtensions();
		X509Extension extension = (exts == null) ? null : exts.getExtension(X509Extension.cRLDistributionPoints);
		
		if (extension == null) return null;

		String ss = null;
		CRLDistPoint cRLDistPoint = CRLDistPoint.getInstance(X509Extension.convertValueToObject(extension));
		DistributionPoint[] dp = cRLDistPoint.getDistributionPoints();
		for (int i = 0; i < dp.length; i++)
		{
			if (dp[i].getDistributionPoint() != null)
			{
				DistributionPointName dpn = dp[i].getDistributionPoint();
				// Type 1 is the nameRelativeToCRLIssuer choice; fullName entries are skipped here.
				if (dpn.getType() == 1)
				{
					// The relative name is a single RDN set, so wrapping it in a SEQUENCE turns it
					// into a one-RDN X500Name that DN.getAltDN2 can format.
					ss = DN.getAltDN2(X500Name.getInstance(new DERSequence(dpn.getName())).getRDNs());
					break;
				}
			}
		}
		
		return ss;
	}

	public X509CertificateStructure getCertificate()
	{
		return certificate;
	}

	public Set getCriticalExtensionOIDs()
	{
		// Versions 1 and 2 cannot carry extensions, so they get null rather than an empty set.
		if (getVersion() == 3)
		{
			HashSet set = new HashSet();
			X509Extensions extensions = certificate.getTBSCertificate().getExtensions();

			if (extensions != null)
			{
				Enumeration e = extensions.oids();

				while (e.hasMoreElements())
				{
					ASN1ObjectIdentifier oid = (ASN1ObjectIdentifier) e.nextElement();
					X509Extension ext = extensions.getExtension(oid);

					if (ext.isCritical())
					{
						set.add(oid.getId());
					}
				}

				// The set holds dotted OID strings; it is empty, not null, when a v3 certificate
				// has extensions but none is critical.
				return set;
			}
		}

		return null;
	}

	/**
	 * 2.5.29.31 Extension
	 *
	 * @return CRL Distribution point
	 */
	public String getDistributionPoint()
	{
		X509Extensions exts = certificate.getTBSCertificate().getExtensions();
		X509Extension ext = (exts == null) ? null : exts.getExtension(X509Extension.cRLDistributionPoints);
		
		if (ext == null) return null;
		
		String ss = null;
		CRLDistPoint distPoint = CRLDistPoint.getInstance(X509Extension.convertValueToObject(ext));
		DistributionPoint[] distPoints = distPoint.getDistributionPoints();
		for (int i = 0; i < distPoints.length; i++)
		{
			if (distPoints[i].getDistributionPoint() != null)
			{
				DistributionPointName dpn = distPoints[i].getDistributionPoint();
				// Only fullName distribution points are searched for a URI.
				if (dpn.getType() == DistributionPointName.FULL_NAME)
				{
					GeneralName[] nn = GeneralNames.getInstance(dpn.getName()).getNames();
					for (int j = 0; j < nn.length; j++)
					{
						if (nn[j].getTagNo() == GeneralName.uniformResourceIdentifier)
						{
							ss = DERIA5String.getInstance(nn[j].getName()).getString();
							// The break ends only the scan of one point's names; the outer loop
							// keeps going, so the result comes from the last distribution point
							// that has a URI.
							break;
						}
					}
				}
			}
		}

		// Logs the chosen URL, or null when none was found.
		KCaseLogging.println("CRLDP : " + ss);
		return ss;
	}

	public byte[] getEncoded() throws CertificateEncodingException
	{
		try
		{
			// Any failure to encode is rethrown as CertificateEncodingException carrying only the
			// original message.
			return certificate.getEncoded();
		}
		catch (Exception e)
		{
			throw new CertificateEncodingException(e.getMessage());
		}
	}

	/**
	 * @throws IOException
	 * @return Issuer DN
	 */
	public byte[] getEncodedIssuerDN() throws IOException
	{
		// DER bytes of the issuer Name exactly as held in the TBS structure, usable for byte-wise
		// comparison with another certificate's subject.
		return certificate.getTBSCertificate().getIssuer().getEncoded();
	}

	/**
	 * @throws IOException
	 * @return Subject DN
	 */
	public byte[] getEncodedSubjectDN() throws IOException
	{
		return certificate.getTBSCertificate().getSubject().getEncoded();
	}

	/*
	 * 2.5.29.37 목적 : ExtendedKeyUsage 의 용도 OID 목록을 가져온다.
	 */
	public Object[] getExtKeyUsage()
	{
		// Absent extension leaves ret null, so null covers both no extension and a decoding
		// failure.
		byte[] extKeyUsage = getExtensionBytes(X509Extension.extendedKeyUsage);
		Object[] ret = null;

		if ( extKeyUsage != null )
		{
			try
			{
				ASN1InputStream o = new ASN1InputStream(extKeyUsage);
				// The inner octets must decode to a SEQUENCE of OBJECT IDENTIFIERs; any other
				// element type makes the cast throw.
				ASN1Sequence sc = (ASN1Sequence)o.readObject();

				ret = new ASN1ObjectIdentifier[sc.size()];
				for ( int i = 0; i != sc.size(); i++ )
				{
					ret[i] = (ASN1ObjectIdentifier)sc.getObjectAt(i);
				}
			}
			catch ( Exception e )
			{
				// Decoding failures are printed to standard error and reported as null instead of
				// being thrown.
				PrintStream err = System.err;
				SdkHelpers.printException(e, new StringBuilder("(EldeLor) X509CertificateObject : ExtKeyUsage get Error    "), err);
				return null;
			}
		}

		return ret;
	}

	/**
	 * Returns false both when the extension is absent and when it is present but non-critical, so
	 * callers cannot tell the two apart from the result.
	 */
	public boolean getExtensionCritial( ASN1ObjectIdentifier oid )
	{
		KCaseLogging.println("getExtensionCritial : " + oid.getId().toString());

		X509Extensions exts = certificate.getTBSCertificate().getExtensions();
		X509Extension ext = (exts == null) ? null : exts.getExtension(oid);
		
		if (ext != null)
		{
			// Each call also builds the subject DN for the log line.
			KCaseLogging.println("getExtensionCritial true : " + getSubjectDN());
			return ext.isCritical();
		}
		
		KCaseLogging.println("getExtensionCritial false: " + getSubjectDN());
		return false;
	}

	public byte[] getExtensionValue(String oid)
	{
		X509Extensions exts = certificate.getTBSCertificate().getExtensions();
		if (exts != null)
		{
			// The dotted string is converted to an ASN1ObjectIdentifier before lookup.
			X509Extension ext = exts.getExtension(new ASN1ObjectIdentifier(oid));
			if (ext != null)
			{
				try
				{
					// Returns the full DER encoding of the OCTET STRING, tag and length included,
					// as the X509Certificate contract expects; getExtensionBytes returns only the
					// contents.
					return ext.getValue().getEncoded();
				}
				catch (Exception e)
				{
					// Encoding problems surface as an unchecked IllegalStateException.
					throw new IllegalStateException(SdkHelpers.appendException(e, new StringBuilder("error parsing ")));
				}
			}
		}
		return null;
	}

	/**
	 * IssuerDN으로부터 DN형태의 DN을 얻어 오는 함수
	 */
	public Principal getIssuerDN()
	{
		X500Name name = X500Name.getInstance(certificate.getTBSCertificate().getIssuer());
		// The formatted string is wrapped in an X509Principal, so equality and printing follow
		// that class.
		X509Principal dn = new X509Principal(DN.getAltDN(name.getRDNs()));
		return dn;
	}

	/**
	 * : at 기호(@)대신 dc=원래 형태로 DN을 얻어 오는 함수
	 */
	public Principal getIssuerDN2()
	{
		X500Name name = X500Name.getInstance(certificate.getTBSCertificate().getIssuer());
		X509Principal dn = new X509Principal(DN.getAltDN2(name.getRDNs()));
		return dn;
	}

	/**
	 * : X500Name 형태의 DN을 얻어 오는 함수
	 */
	public X500Name getIssuerDnName()
	{
		return X500Name.getInstance(certificate.getTBSCertificate().getIssuer());
	}

	/**
	 * IssuerUniqueIdentifier ::= UniqueIdentifier UniqueIdentifier ::= BIT STRING
	 * 항상 null 을 반환한다.
	 */
	public boolean[] getIssuerUniqueID()
	{
		return null;
	}

	/**
	 * 2.5.29.18하나의 인증서에 이메일 주소, URL, 로컬에서 사용되는 디렉토리 이름, DNS이름, IP주소 등 다양한 네임스페이스를 사용가능하게 한다
	 *
	 * @return Issure AltName
	 */
	public String getIssureAltName()
	{
		// Same search as getSubjectAltName but over the issuer alternative name.
		X509Extensions exts = certificate.getTBSCertificate().getExtensions();
		X509Extension ext = (exts == null) ? null : exts.getExtension(X509Extension.issuerAlternativeName);
		
		if (ext == null) return null;
		
		String alt = null;
		GeneralNames gn = GeneralNames.getInstance(ASN1Sequence.getInstance(X509Extension.convertValueToObject(ext)));
		GeneralName[] gname = gn.getNames();
		
		for (int i = 0; i < gname.length; i ++)
		{
			if (gname[i].getTagNo() == GeneralName.directoryName)
			{
				String ss = DN.getAltDN(((X500Name)gname[i].getName()).getRDNs());
				// The returned text is the X500Name's own toString, not the DN.getAltDN form
				// computed on the line above.
				alt = gname[i].getName().toString();
				break;
			}
		}
		
		return alt;
	}

	public boolean[] getKeyUsage()
	{
		// A missing extension makes the method fall through to null.
		byte[] keyUsage = getExtensionBytes(X509Extension.keyUsage);

		try
		{
			if ( keyUsage != null )
			{
				DERBitString ks = DERBitString.getInstance(ASN1Object.fromByteArray(keyUsage));

				byte[] bytes = ks.getBytes();
				// The number of meaningful bits is the byte count times 8 minus the pad bits.
				// Example: one byte 0x86 with 1 pad bit gives 7 bits.
				int length = (bytes.length * 8) - ks.getPadBits();

				// The array always has at least 9 entries, so callers can index bits 0 to 8
				// without a length check; trailing entries stay false.
				boolean[] keyUsageValue = new boolean[(length < 9) ? 9 : length];

				for ( int i = 0; i != length; i++ )
				{
					// Bit i is read most significant first within byte i/8. Tracing 0x86 (1000
					// 0110): i=0 tests 0x80 and is true, i=5 tests 0x04 and is true, i=6 tests
					// 0x02 and is true, every other position is false.
					keyUsageValue[i] = (bytes[i / 8] & (0x80 >>> (i % 8))) != 0;
				}

				return keyUsageValue;
			}
		}
		catch ( Exception e )
		{
		}

		return null;
	}

	/**
	 * 2.5.29.30
	 *
	 * @return NameConstraints
	 */
	public String getNameConstraintPermittedSubtrees()
	{
		X509Extensions exts = certificate.getTBSCertificate().getExtensions();
		X509Extension ext = (exts == null) ? null : exts.getExtension(X509Extension.nameConstraints);
		
		if (ext == null) return null;
		
		String NameConstraints = null;
		// Both name constraint getters decode the extension anew on each call.
		NameConstraints nc = new NameConstraints(ASN1Sequence.getInstance(X509Extension.convertValueToObject(ext)));
		
		if (nc.getPermittedSubtrees() != null && nc.getPermittedSubtrees().size() > 0)
		{
			// Only the first permitted subtree's base is reported; later subtrees and any minimum
			// or maximum are ignored.
			GeneralName gn = GeneralSubtree.getInstance(nc.getPermittedSubtrees().getObjectAt(0)).getBase();
			
			switch (gn.getTagNo())
			{
				// Email and DNS bases return the name's string form; a directoryName base is
				// formatted with DN.getAltDN; any other name type leaves the result null.
				case GeneralName.rfc822Name:    // RFC822 NAME
				case GeneralName.dNSName:       // DNS NAME
				{
					NameConstraints = gn.getName().toString();
					break;
				}

				case GeneralName.directoryName: // Directory NAME
				{
					NameConstraints = DN.getAltDN(X500Name.getInstance(gn.getName()).getRDNs());
					break;
				}
				
				default :
				{
					break;
				}
			}
		}

		return NameConstraints;
	}

	/**
	 * 2.5.29.30
	 *
	 * @return NameConstraints
	 */
	public String getNameConstraintsExcludedSubtrees()
	{
		X509Extensions exts = certificate.getTBSCertificate().getExtensions();
		X509Extension ext = (exts == null) ? null : exts.getExtension(X509Extension.nameConstraints);

		if (ext == null) return null;

		String NameConstraints = null;
		NameConstraints nc = new NameConstraints(ASN1Sequence.getInstance(X509Extension.convertValueToObject(ext)));
		
		if (nc.getExcludedSubtrees() != null && nc.getExcludedSubtrees().size() > 0)
		{
			// Mirrors the permitted-subtree getter but reads the first excluded subtree.
			GeneralName gn = GeneralSubtree.getInstance(nc.getExcludedSubtrees().getObjectAt(0)).getBase();
		
			switch (gn.getTagNo())
			{
				case GeneralName.rfc822Name:    // RFC822 NAME
				case GeneralName.dNSName:       // DNS NAME
				{
					NameConstraints =  gn.getName().toString();
					break;
				}
				
				case GeneralName.directoryName: // Directory NAME
				{
					NameConstraints =  DN.getAltDN(X500Name.getInstance(gn.getName()).getRDNs());
					break;
				}
				
				default :
				{
					break;
				}
			}
		}

		return NameConstraints;
	}

	public Set getNonCriticalExtensionOIDs()
	{
		// Same rules as getCriticalExtensionOIDs, keeping only extensions whose critical flag is
		// false.
		if (getVersion() == 3)
		{
			HashSet set = new HashSet();
			X509Extensions extensions = certificate.getTBSCertificate().getExtensions();

			if (extensions != null)
			{
				for (Enumeration e = extensions.oids(); e.hasMoreElements(); )
				{
					ASN1ObjectIdentifier oid = (ASN1ObjectIdentifier) e.nextElement();
					X509Extension ext = extensions.getExtension(oid);

					if (!ext.isCritical())
					{
						set.add(oid.getId());
					}
				}

				// Empty, not null, when every extension is critical.
				return set;
			}
		}

		return null;
	}

	/**
	 * NotAfter(만료시간) 정보를 JAVA Date type으로 변환하는 함수
	 */
	public Date getNotAfter()
	{
		return certificate.getEndDate().getDate();
	}

	/**
	 * NotBefore(유효시작시간) 정보를 JAVA Date type으로 변환하는 함수
	 */
	public Date getNotBefore()
	{
		return certificate.getStartDate().getDate();
	}

	/*
	 * 목적 : CertificatePolicy 정보(정책 OID 목록)를 찾아내는 method
	 */
	public String[] getPolicy()
	{
		X509Extensions exts = certificate.getTBSCertificate().getExtensions();
		X509Extension extension = (exts == null) ? null : exts.getExtension(X509Extension.certificatePolicies);
		
		if (extension == null) return null;

		ASN1Sequence seq = ASN1Sequence.getInstance(X509Extension.convertValueToObject(extension));
		Enumeration certEnum = seq.getObjects();
		// One slot per PolicyInformation, filled in encoding order with the policy OID in dotted
		// form.
		String[] ss = new String[seq.size()];
		int index = 0;

		while (certEnum.hasMoreElements())
		{
			PolicyInformation pInfo = PolicyInformation.getInstance(certEnum.nextElement());
			ss[index] = pInfo.getPolicyIdentifier().getId().toString();
			index ++;
		}
		
		return ss;
	}

	/**
	 * PolicyConstraints 확장의 첫 번째 값을 가져온다.
	 *
	 * @return [0] requireExplicitPolicy, [1] inhibitPolicyMapping
	 */
	public int[] getPolicyConstraints()
	{
		// Element 0 holds requireExplicitPolicy and element 1 inhibitPolicyMapping; the slot not
		// set stays 0.
		int[] ret = new int[2];
		Enumeration e = null;
		ASN1Sequence seq = null;

		try
		{
			X509Extensions exts = certificate.getTBSCertificate().getExtensions();
			// There is no null check here: when the certificate has no extensions the lookup
			// throws and the catch returns null.
			X509Extension extension = exts.getExtension(X509Extension.policyConstraints);
		
			seq = ASN1Sequence.getInstance(X509Extension.convertValueToObject(extension));
		}
		catch (Exception ex)
		{
			return null;
		}

		try
		{
			e = seq.getObjects();

			// Only the first element of the sequence is read. Example: a sequence whose first
			// element is [1] with value 2 returns {0, 2} even if a [0] element follows.
			if (e.hasMoreElements())
			{
				ASN1TaggedObject d = ASN1TaggedObject.getInstance(e.nextElement());

				if (d.getTagNo() == 0)
				{
					// The tag is implicit, so the INTEGER is read from the tagged object with
					// explicit set to false.
					ret[0] = DERInteger.getInstance(d, false).getValue().intValue();
				}
				else
				if (d.getTagNo() == 1)
				{
					ret[1] = DERInteger.getInstance(d, false).getValue().intValue();
				}

				return ret;
			}
		}
		catch (IllegalArgumentException e2)
		{
			System.err.println("Policy constraints extension contents cannot be decoded.");
			return null;
		}
		
		// Reached when the sequence is empty.
		return null;
	}

	/**
	 * @return requireExplicitPolicy, 없으면 -1
	 */
	public int getPolicyConstraintsRep()
	{
		X509Extensions exts = certificate.getTBSCertificate().getExtensions();
		X509Extension extension = (exts == null) ? null : exts.getExtension(X509Extension.policyConstraints);
		// Returns -1 when the extension is absent, when no [0] element exists, or when decoding
		// fails.
		if (extension == null) return -1;
		ASN1Sequence pcSequenceu = ASN1Sequence.getInstance(X509Extension.convertValueToObject(extension));
		
		if (pcSequenceu != null)
		{
			try
			{
				Enumeration e = pcSequenceu.getObjects();
				
				// Unlike getPolicyConstraints, every element is scanned, so a [0] element after a
				// [1] element is still found.
				while (e.hasMoreElements())
				{
					ASN1TaggedObject d = ASN1TaggedObject.getInstance(e.nextElement());
					
					if (d.getTagNo() == 0)
					{
						return DERInteger.getInstance(d, false).getValue().intValue();
					}
				}
			}
			catch (IllegalArgumentException e2)
			{
				System.err.println("Policy constraints extension contents cannot be decoded.");
			}
		}
		
		return -1;
	}

	/**
	 * PolicyMappings 확장의 각 매핑 쌍을 차례로 문자열 배열에 담는다.
	 *
	 * @return 매핑 정책 문자열 배열
	 */
	public String[] getPolicyMappings()
	{
		X509Extensions exts = certificate.getTBSCertificate().getExtensions();
		X509Extension extension = (exts == null) ? null : exts.getExtension(X509Extension.policyMappings);
		
		if (extension == null) return null;

		try
		{
			// The mappings are parsed and then re-encoded with toASN1Object so they can be walked
			// as plain two-element sequences.
			PolicyMappings p = new PolicyMappings(
					ASN1Sequence.getInstance(X509Extension.convertValueToObject(extension)));
			ASN1Sequence pcSequenceu = (DERSequence) p.toASN1Object();

			Enumeration e = pcSequenceu.getObjects();
			// Two strings per mapping: ss[2k] is the issuer domain policy OID and ss[2k+1] the
			// subject domain policy OID. Example: two mappings give a four-element array.
			String[] ss = new String[pcSequenceu.size() * 2];
			int index = 0;

			while (e.hasMoreElements())
			{
				ASN1Sequence vector = (ASN1Sequence) e.nextElement();
				ss[index] = vector.getObjectAt(0).getDERObject().toString();
				index ++;
				ss[index] = vector.getObjectAt(1).getDERObject().toString();
				index ++;
			}
			
			return ss;
		}
		catch (Exception e)
		{
			// Any parse or cast failure yields null, the same value as a missing extension.
			return null;
		}
	}

	/**
	 * getPublicKey 공개키 가져오기
	 */
	public PublicKey getPublicKey()
	{       
		// The SubjectPublicKeyInfo is re-encoded and handed to a KeyFactory chosen by the key's
		// algorithm OID.
		SubjectPublicKeyInfo pk = certificate.getSubjectPublicKeyInfo();
		PublicKey pu = null;
		
		try 
		{
			KeyFactory keyFactory = null;
			
			// RSA, DSA and KCDSA keys are requested from the Eldelor provider by name, so that
			// provider must be installed.
			if (pk.getAlgorithmId().getAlgorithm().equals(PKCSObjectIdentifiers.rsaEncryption))
			{
				keyFactory = KeyFactory.getInstance("RSA", "Eldelor");
			}
			else 
			if (pk.getAlgorithmId().getAlgorithm().equals(X9ObjectIdentifiers.id_dsa))
			{
				keyFactory = KeyFactory.getInstance("DSA", "Eldelor");
			}
			else 
			if (pk.getAlgorithmId().getAlgorithm().equals(KISAObjectIdentifiers.kcdsa1))
			{
				keyFactory = KeyFactory.getInstance("KCDSA", "Eldelor");
			}

			pu = keyFactory.generatePublic(new X509EncodedKeySpec(pk.getEncoded()));
		}
		catch (Exception e)
		{
			// Any failure, including an algorithm outside these three, is logged and the method
			// returns null, which toString then prints.
			KCaseLogging.print(e);
		}
		
		return pu;
	}

	/**
	 * SubjectAltName 의 KISA identifyData 에서 VID 값을 가져온다.
	 */
	public byte[] getSANSubjectAltName()
	{
		X509Extensions exts = certificate.getTBSCertificate().getExtensions();
		X509Extension extension = (exts == null) ? null : exts.getExtension(X509Extension.subjectAlternativeName);
		
		if (extension == null) return null;

		byte[] VID = null;

		GeneralNames gn = GeneralNames.getInstance(ASN1Sequence.getInstance(X509Extension.convertValueToObject(extension)));
		GeneralName[] gname = gn.getNames();

		// Dumps the whole extension structure to the log on every call.
		KCaseLogging.println("AltName : \n" + ASN1Dump.dumpAsString(X509Extension.convertValueToObject(extension)));

		if (gname.length == 0) return null;
		
		for (int i = 0; i < gname.length; i ++)
		{
			// Only otherName entries are examined; each is a sequence of type OID followed by an
			// explicitly tagged value.
			if (gname[i].getTagNo() == GeneralName.otherName)
			{
				ASN1Sequence sq = (ASN1Sequence)gname[i].getName();
					
				// otherName entries of any type other than KISA identifyData are skipped.
				if (!((ASN1ObjectIdentifier)sq.getObjectAt(0)).equals(KISAObjectIdentifiers.id_kisa_identifyData))
				{
					continue;
				}
				else
				{
					// The value at index 1 is unwrapped from its explicit tag before being parsed
					// as IdentifyData.
					IdentifyData id = IdentifyData.getInstance(((DERTaggedObject)sq.getObjectAt(1)).getObject());
						
					if (id.getUserInfos() == null)
					{
						continue;
					}
					else
					{
						AttributeTypeAndValue[] arlist = id.getUserInfos();
						
						try
						{
							for (int j = 0; j < arlist.length; j ++)
							{
								if (arlist[j].getType().equals(KISAObjectIdentifiers.id_VID))
								{
									// Returns the DER encoding of the first VID attribute value,
									// tag and length included, not the bare content.
									return arlist[j].getValue().getEncoded();
								}
							}
						}
						catch (Exception e)
						{
							// An encoding failure returns null at once without looking at further
							// names.
							return null;
						}
					}
				}
			}
		}
		
		// VID is never assigned, so reaching here means no entry carried a VID attribute and the
		// result is null.
		return VID;
	}

	public BigInteger getSerialNumber()
	{
		// Logs the serial number object before returning its value.
		KCaseLogging.println("certificate.getSerialNumber:" + certificate.getSerialNumber());
		return certificate.getSerialNumber().getValue();
	}

	public String getSigAlgName()
	{
		// The Eldelor provider is consulted first, so its alias wins over any other registered
		// provider's.
		Provider p = Security.getProvider("Eldelor");

		if (p != null)
		{
			// A provider property named Alg.Alias.Signature followed by the dotted OID maps that
			// OID to an algorithm name.
			String alias = p.getProperty("Alg.Alias.Signature." + getSigAlgOID());

			if (alias != null)
			{
				return alias;
			}
		}

		// Then every installed provider is tried in preference order.
		Provider[] pp = Security.getProviders();

		for (int i = 0; i != pp.length; i++)
		{
			String alias = pp[i].getProperty("Alg.Alias.Signature." + getSigAlgOID());

			if (alias != null)
			{
				return alias;
			}
		}

		// With no alias anywhere, the dotted OID string itself is returned.
		return getSigAlgOID();
	}

	/**
	 * return the OID of the signature algorithm.
	 * @return	String
	 */
	public String getSigAlgOID()
	{
		return certificate.getSignatureAlgorithm().getAlgorithm().toString();
	}

	/**
	 * return the ASN.1 encoded bytes of the parameters to the signature algorithm.
	 *
	 * @return byte[]
	 */
	public byte[] getSigAlgParams()
	{
		try
		{
			// Null when the AlgorithmIdentifier carries no parameters field.
			if (certificate.getSignatureAlgorithm().getParameters() == null)
			{
				return null;
			}
			// Returns the DER encoding of the parameters; failures become an unchecked
			// RuntimeException.
			return certificate.getSignatureAlgorithm().getParameters().getDERObject().getEncoded();
		}
		catch (Exception e)
		{
			throw new RuntimeException(SdkHelpers.appendException(e, new StringBuilder("(EldeLor) X509CertificateObject : SignatureAlgorithm parameters get error     ")));
		}
	}

	public byte[] getSignature()
	{
		// The bytes of the signature BIT STRING; pad bits are not reported.
		return certificate.getSignature().getBytes();
	}

	public String getSubjectAltName()
	{
		// Returns the X500Name toString of the first directoryName in the subject alternative
		// name, or null when none exists; the DN.getAltDN value computed in the loop is not
		// returned.
		X509Extensions exts = certificate.getTBSCertificate().getExtensions();
		X509Extension extension = (exts == null) ? null : exts.getExtension(X509Extension.subjectAlternativeName);
		
		if (extension == null) return null;
		
		String alt = null;
		GeneralNames gn = GeneralNames.getInstance(ASN1Sequence.getInstance(X509Extension.convertValueToObject(extension)));
		GeneralName[] gname = gn.getNames();

		for (int i = 0; i < gname.length; i ++)
		{
			if (gname[i].getTagNo() == GeneralName.directoryName)
			{
				String ss = DN.getAltDN(((X500Name)gname[i].getName()).getRDNs());
				alt = gname[i].getName().toString();
				break;
			}
		}
		
		return alt;
	}

	public GeneralName[] getSubjectAltNames()
	{
		// Returns every alternative name of any type in encoding order, without filtering.
		X509Extensions exts = certificate.getTBSCertificate().getExtensions();
		X509Extension extension = (exts == null) ? null : exts.getExtension(X509Extension.subjectAlternativeName);
		
		if (extension == null) return null;
		
		GeneralNames gn = GeneralNames.getInstance(ASN1Sequence.getInstance(X509Extension.convertValueToObject(extension)));
		GeneralName[] gname = gn.getNames();
		
		return gname;
	}

	/**
	 * X509Extensions asn1 Tag 4
	 */
	public String getSubjectAlternativeNameDN()
	{
		X509Extensions exts = certificate.getTBSCertificate().getExtensions();
		X509Extension extension = (exts == null) ? null : exts.getExtension(X509Extension.subjectAlternativeName);

		if (extension == null) return null;

		String ss = null;
		GeneralNames gn = GeneralNames.getInstance(ASN1Sequence.getInstance(X509Extension.convertValueToObject(extension)));
		GeneralName[] gname = gn.getNames();

		if (gname.length > 0)
		{
			for (int i = 0; i < gname.length; i ++)
			{
				if (gname[i].getTagNo() == GeneralName.directoryName)
				{
					// Unlike getSubjectAltName, this returns the DN.getAltDN formatting of the
					// first directoryName.
					ss = DN.getAltDN(((X500Name)gname[i].getName()).getRDNs());
					break;
				}
			}
		}
		
		return ss;
	}

	/**
	 * X509Extensions asn1 Tag 2
	 */
	public String getSubjectAlternativeNamedNSName()
	{
		X509Extensions exts = certificate.getTBSCertificate().getExtensions();
		X509Extension extension = (exts == null) ? null : exts.getExtension(X509Extension.subjectAlternativeName);

		if (extension == null) return null;

		String ss = null;
		GeneralNames gn = GeneralNames.getInstance(ASN1Sequence.getInstance(X509Extension.convertValueToObject(extension)));
		GeneralName[] gname = gn.getNames();

		if (gname.length > 0)
		{
			for (int i = 0; i < gname.length; i ++)
			{
				if (gname[i].getTagNo() == GeneralName.dNSName)
				{
					// The first dNSName wins; its string form is returned.
					ss = gname[i].getName().toString();
					break;
				}
			}
		}

		return ss;
	}

	public int getSubjectAlternativeNameflag()
	{
		X509Extensions exts = certificate.getTBSCertificate().getExtensions();
		X509Extension extension = (exts == null) ? null : exts.getExtension(X509Extension.subjectAlternativeName);
		
		// 0 is returned for a missing or empty extension, and 0 is also the otherName tag, so a 0
		// result alone cannot tell these cases apart.
		if (extension == null) return 0;
		
		int tag = 0;
		GeneralNames gn = GeneralNames.getInstance(ASN1Sequence.getInstance(X509Extension.convertValueToObject(extension)));
		GeneralName[] gname = gn.getNames();
		
		if (gname.length > 0)
		{
			// Only the first name's tag is reported. Example: a list starting with an rfc822Name
			// gives 1 even if a directoryName, tag 4, follows.
			tag = gname[0].getTagNo();
		}
		
		return tag;
	}

	public String getSubjectAlternativeNamerfc822Name()
	{
		X509Extensions exts = certificate.getTBSCertificate().getExtensions();
		X509Extension extension = (exts == null) ? null : exts.getExtension(X509Extension.subjectAlternativeName);
		
		if (extension == null) return null;
		
		String ss = null;
		GeneralNames gn = GeneralNames.getInstance(ASN1Sequence.getInstance(X509Extension.convertValueToObject(extension)));
		GeneralName[] gname = gn.getNames();
		
		if (gname.length > 0)
		{
			for (int i = 0; i < gname.length; i ++)
			{
				// The first rfc822Name (email) entry wins.
				if (gname[i].getTagNo() == GeneralName.rfc822Name)
				{
					ss = gname[i].getName().toString();
					break;
				}
			}
		}
		
		return ss;
	}

	public String getSubjectCN()
	{
		X500Name name = X500Name.getInstance(certificate.getTBSCertificate().getSubject());

		if (name != null)
		{
			try
			{
				// DN.getDNElement is expected to throw a RuntimeException when no CN is present.
				return DN.getDNElement(name.getRDNs(), "CN");
			}
			catch(RuntimeException e)
			{
				// Without a CN the result is a fixed prefix followed by the OU value taken from
				// the same RDNs.
				return "850ORG" +  DN.getOuDNElement(name.getRDNs(), "OU");
			}
		}

		return "";
	}

	/**
	 * SubjectDN 정보
	 */
	public Principal getSubjectDN()
	{
		X500Name name = X500Name.getInstance(certificate.getTBSCertificate().getSubject());
		X509Principal dn = new X509Principal(DN.getAltDN(name.getRDNs()));
		return dn;
	}

	public Principal getSubjectDN2()
	{
		// Same as getSubjectDN but formatted with DN.getAltDN2.
		X500Name name = X500Name.getInstance(certificate.getTBSCertificate().getSubject());
		X509Principal dn = new X509Principal(DN.getAltDN2(name.getRDNs()));
		return dn;
	}

	/**
	 * 내용 : SubjectKeyIdentifier Extension에서 Key Id 정보를 16진수 문자열로 가져오는 함수
	 */
	public String getSubjectKeyId()
	{
		X509Extensions exts = certificate.getTBSCertificate().getExtensions();
		X509Extension extension = (exts == null) ? null : exts.getExtension(X509Extension.subjectKeyIdentifier);
		
		if (extension == null) return null;
		
		String ss = null;
		SubjectKeyIdentifier nc = SubjectKeyIdentifier.getInstance(X509Extension.convertValueToObject(extension));
		// Hex conversion through an unsigned BigInteger, so leading zero bytes vanish: bytes 00 1F
		// give "1f".
		BigInteger bi = new BigInteger(1, nc.getKeyIdentifier());
		ss = bi.toString(16);

		return ss;
	}

	public byte[] getSubjectKeyIdentifier()
	{
		X509Extensions exts = certificate.getTBSCertificate().getExtensions();
		X509Extension ext = (exts == null) ? null : exts.getExtension(X509Extension.subjectKeyIdentifier);

		if (ext == null)
		{
			return null;
		}

		try {
			// The extension's OCTET STRING is passed whole to SubjectKeyIdentifier.
			SubjectKeyIdentifier ski = new SubjectKeyIdentifier(ext.getValue());
			try {
				// If the key identifier bytes themselves parse as an OCTET STRING, one more layer
				// is unwrapped; otherwise the bytes are returned as they are.
				return ASN1OctetString.getInstance(ASN1Object.fromByteArray(ski.getKeyIdentifier())).getOctets();
			} catch (Exception e) {
				return ski.getKeyIdentifier();
			}
		} catch (Exception e) {
			// Failure to build the identifier becomes an unchecked RuntimeException.
			throw new RuntimeException(SdkHelpers.appendException(e, new StringBuilder("(EldeLor) X509CertificateObject : SubjectKeyIdentifier get error    ")));
		}
	}

	public boolean[] getSubjectUniqueID()
	{
		// Reports no subject unique ID regardless of the certificate's contents.
		return null;
	}

	/**
	 * Given that a certificate contains a certificate value, the ssociated signature is generated over the ASN.1 DER encoded bytes of this certificate value. The signature value is, of course, ASN.1 DER encoded
	 * 
	 * 
	 * 
	 * This method extracts the certificate value bytes. i.e. Certificate ::= SEQUENCE { tbsCertificate TBSCertificate, signatureAlgorithm AlgorithmIdentifier, signatureValue BIT STRING }
	 * 
	 * 
	 * 
	 * TBSCertificate ::= *SEQUENCE* { version [ 0 ] Version DEFAULT v1, serialNumber CertificateSerialNumber, signature AlgorithmIdentifier, issuer Name, validity Validity, subject Name, subjectPublicKeyInfo SubjectPublicKeyInfo, issuerUniqueID [ 1 ] IMPLICIT UniqueIdentifier OPTIONAL, -- If present, version shall be v2 or v3 subjectUniqueID [ 2 ] IMPLICIT UniqueIdentifier OPTIONAL, -- If present, version shall be v2 or v3 extensions [ 3 ] Extensions OPTIONAL -- If present, version shall be v3 }
	 */
	public byte[] getTBSCertificate() throws CertificateEncodingException
	{
		try
		{
			// These exact bytes are what verify feeds to Signature.update, so the signature is
			// checked over the DER of the TBS part only.
			return certificate.getTBSCertificate().getEncoded();
		}
		catch (Exception e)
		{
			throw new CertificateEncodingException(SdkHelpers.appendException(e, new StringBuilder("(EldeLor) X509CertificateObject : TBSCertificate get error    ")));
		}
	}

	public int getVersion()
	{
		// getCriticalExtensionOIDs and getNonCriticalExtensionOIDs compare this against 3.
		return certificate.getVersion();
	}

	public boolean hasUnsupportedCriticalExtension()
	{
		// Reports no critical extension as unsupported, regardless of which critical extensions
		// the certificate carries.
		return false;
	}


	public boolean isAuthorityInfoAccess()
	{
		// True exactly when getAuthorityInfoAccess would find a caIssuers entry.
		X509Extensions exts = certificate.getTBSCertificate().getExtensions();
		X509Extension ext = (exts == null) ? null : exts.getExtension(X509Extension.authorityInfoAccess);
		
		if (ext == null)
		{
			return false;
		}
		else
		{
			AuthorityInformationAccess nc = AuthorityInformationAccess.getInstance(X509Extension.convertValueToObject(ext));
			AccessDescription[] aia = nc.getAccessDescriptions();
			
			for (int i = 0; i < aia.length; i++)
			{
				if ((aia[i].getAccessMethod()).equals(X509ObjectIdentifiers.id_ad_caIssuers))
				{
					return true;
				}
			}
		}
		
		return false;
	}

	public boolean isAuthorityInfoAccessOCSP()
	{
		// True exactly when getAuthorityInfoAccessOCSP would return a non-empty location.
		X509Extensions exts = certificate.getTBSCertificate().getExtensions();
		X509Extension ext = (exts == null) ? null : exts.getExtension(X509Extension.authorityInfoAccess);

		if (ext == null)
		{
			return false;
		}
		else
		{
			AuthorityInformationAccess nc = AuthorityInformationAccess.getInstance(X509Extension.convertValueToObject(ext));
			AccessDescription[] aia = nc.getAccessDescriptions();

			for (int i = 0; i < aia.length; i++)
			{
				if ((aia[i].getAccessMethod()).equals(X509ObjectIdentifiers.id_ad_ocsp))
				{
					return true;
				}
			}
		}

		return false;
	}

	public boolean isBasicConstraintsPathLenghtConstraint()
	{
		// True only when the extension exists and carries a pathLenConstraint, whatever the cA
		// flag says.
		X509Extensions exts = certificate.getTBSCertificate().getExtensions();
		X509Extension ext = (exts == null) ? null : exts.getExtension(X509Extension.basicConstraints);
		
		if (ext == null) return false;

		BasicConstraints bc = BasicConstraints.getInstance(X509Extension.convertValueToObject(ext));
		BigInteger ret = bc.getPathLenConstraint();
		
		if (ret != null) return true;
		else return false;
	}

	public boolean isBasicConstraintscA()
	{
		X509Extensions exts = certificate.getTBSCertificate().getExtensions();
		// False when the extension is absent, so a v1 certificate without extensions is not
		// treated as a CA.
		X509Extension ext = (exts == null) ? null : exts.getExtension(X509Extension.basicConstraints);
		
		if (ext == null) return false;

		BasicConstraints bc = BasicConstraints.getInstance(X509Extension.convertValueToObject(ext));
		return bc.isCA();
	}

	/**
	 * CPS 형태의 policy qualifier 가 있는지 확인한다.
	 *
	 * @return 
	 */
	public boolean isCPpolicyQualifiers()
	{
		X509Extensions exts = certificate.getTBSCertificate().getExtensions();
		X509Extension ext = (exts == null) ? null : exts.getExtension(X509Extension.certificatePolicies);

		if (ext == null)
		{
			return false;
		}
		else
		{
			// As in getCPpolicyQualifiers, only the first PolicyInformation is inspected.
			PolicyInformation policyInformation = PolicyInformation.getInstance(
					ASN1Sequence.getInstance(X509Extension.convertValueToObject(ext)).getObjectAt(0));

			ASN1Sequence pq = ASN1Sequence.getInstance(policyInformation.getPolicyQualifiers());

			Enumeration objects = pq.getObjects();

			while (objects.hasMoreElements())
			{
				PolicyQualifierInfo pqi = PolicyQualifierInfo.getInstance(objects.nextElement());

				// True if any of its qualifiers has the CPS qualifier id.
				if (pqi.getPolicyQualifierId().equals(PolicyQualifierId.id_qt_cps))
				{
					return true;
				}
			}
			
			return false;
		}
	}

	/**
	 * RFC3280..2.5.29.31
	 *
	 * @return 
	 */
	public boolean isCRLDPDistributionPointName()
	{
		X509Extensions exts = certificate.getTBSCertificate().getExtensions();
		X509Extension ext = (exts == null) ? null : exts.getExtension(X509Extension.cRLDistributionPoints);
		
		if (ext == null) return false;

		// True when the extension lists at least one distribution point, matching
		// getCRLDPDistributionPointName returning non-null.
		CRLDistPoint cRLDistPoint = CRLDistPoint.getInstance(X509Extension.convertValueToObject(ext));
		DistributionPoint[] dp = cRLDistPoint.getDistributionPoints();

		if (dp.length > 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public boolean isCert3280()
	{
		try
		{
			// Requires an AKI carrying all three fields: key identifier, issuer names and issuer
			// serial number. A certificate without extensions makes this lookup throw, which the
			// catch logs and turns into false.
			X509Extensions exts = certificate.getTBSCertificate().getExtensions();
			X509Extension ext = exts.getExtension(X509Extension.authorityKeyIdentifier);

			if (ext == null)
			{
				return false;
			}
			else
			{
				AuthorityKeyIdentifier nc = AuthorityKeyIdentifier.getInstance(X509Extension.convertValueToObject(ext));

				if (nc.getKeyIdentifier() == null)
				{
					return false;
				}
				else if(nc.getAuthorityCertIssuer() == null)
				{
					return false;
				}
				else if (null == nc.getAuthorityCertSerialNumber())
				{
					return false;
				}
			}
		}
		catch (Exception e)
		{
			KCaseLogging.print(e);
			return false;
		}
		return true;
	}

	public boolean isCert3280DN(String certDN, String dn)
	{		
		// Only certDN is lowercased; dn is lowercased in the final comparison, which also ignores
		// case.
		certDN = certDN.toLowerCase();
		// Finds the first "ou" anywhere in the lowercased DN and skips it plus one more character,
		// the separator. Example: "CN=a,OU=abc,O=x" lowercases to "cn=a,ou=abc,o=x"; "ou" is at 5,
		// so index is 8 and characters 8 to 10 are "abc", matching dn "abc".
		int index = certDN.indexOf("ou") + 3;
		// indexOf returning -1 gives index 2, which is caught here; the second test keeps
		// substring inside the string.
		if (index < 3 || dn.length() + index > certDN.length())
		{
			return false;
		}
		certDN = certDN.substring(index,dn.length()+index);
		
		return certDN.equalsIgnoreCase(dn.toLowerCase());
	}

	public boolean isPolicyConstraintsRep()
	{
		X509Extensions exts = certificate.getTBSCertificate().getExtensions();
		X509Extension extension = (exts == null) ? null : exts.getExtension(X509Extension.policyConstraints);

		if (extension == null) return false;

		// True exactly when getPolicyConstraintsRep finds a [0] element, whatever its value.
		ASN1Sequence pcSequenceu = ASN1Sequence.getInstance(X509Extension.convertValueToObject(extension));

		if (pcSequenceu != null)
		{
			try
			{
				Enumeration e = pcSequenceu.getObjects();

				while (e.hasMoreElements())
				{
					ASN1TaggedObject d = ASN1TaggedObject.getInstance(e.nextElement());

					if (d.getTagNo() == 0)
					{
						return true;
					}
				}
			}
			catch (IllegalArgumentException e2)
			{
				// Decoding errors are printed and the method reports false.
				System.err.println("Policy constraints extension contents cannot be decoded.");
			}
		}
		
		return false;
	}

	/**
	 * 인증서 내용을 문자열로 반환하는 함수
	 * 
	 * @return String
	 */
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		String nl = System.getProperty("line.separator");

		buf.append("  [0]         Version: ").append(this.getVersion()).append(nl);
		buf.append("         SerialNumber: ").append(this.getSerialNumber()).append(nl);		
		buf.append("             IssuerDN: ").append(this.getIssuerDN()).append(nl);
		buf.append("           Start Date: ").append(this.getNotBefore()).append(nl);
		buf.append("           Final Date: ").append(this.getNotAfter()).append(nl);
		buf.append("            SubjectDN: ").append(this.getSubjectDN()).append(nl);
		// Prints null when getPublicKey cannot build the key.
		buf.append("           Public Key: ").append(this.getPublicKey()).append(nl);
		buf.append("  Signature Algorithm: ").append(this.getSigAlgName()).append(nl);

		byte[] sig = this.getSignature();
		
		// The signature is printed as hex in rows of 20 bytes.
		buf.append("            Signature: ").append(new String(Hex.encode(sig, 0, 20))).append(nl);

		// Example with a 256-byte signature: the first row covers bytes 0 to 19, rows at i = 20
		// through 220 print 20 bytes each, and at i = 240 the test 240 < 236 fails, so the last
		// row prints the remaining 16 bytes.
		for (int i = 20; i < sig.length; i += 20)
		{
			if (i < sig.length - 20)
			{
				buf.append("                       ").append(new String(Hex.encode(sig, i, 20)))
						.append(nl);
			}
			else
			{
				buf.append("                       ").append(new String(Hex.encode(sig, i, sig.length - i)))
						.append(nl);
			}
		}

		X509Extensions extensions = certificate.getTBSCertificate().getExtensions();
		
		if (extensions != null)
		{
			Enumeration e = extensions.oids();
			
			if (e.hasMoreElements())
			{
				buf.append("       Extensions: \n");
			}
			
			while (e.hasMoreElements())
			{
				ASN1ObjectIdentifier oid = (ASN1ObjectIdentifier) e.nextElement();
				X509Extension ext = extensions.getExtension(oid);

				// An extension with no value adds only a line break.
				if (ext.getValue() != null)
				{
					byte[] octs = ext.getValue().getOctets();
					ASN1InputStream dIn = new ASN1InputStream(octs);
					buf.append("                       critical(").append(ext.isCritical())
							.append(") ");
					try
					{
						Object asn1ObJect = null;
						
						// Five extension types are decoded into typed objects and printed with
						// their own toString; every other OID is printed as its dotted id followed
						// by an ASN.1 dump.
						if (oid.equals(X509Extension.basicConstraints))
						{
							asn1ObJect = new BasicConstraints((ASN1Sequence) dIn.readObject());
							buf.append(asn1ObJect);
						}
						else
						if (oid.equals(X509Extension.keyUsage))
						{
							asn1ObJect = new KeyUsage((DERBitString) dIn.readObject());
							buf.append(asn1ObJect);
						}
						else
						if (oid.equals(MiscObjectIdentifiers.netscapeCertType))
						{
							asn1ObJect = new NetscapeCertType((DERBitString) dIn.readObject());
							buf.append(asn1ObJect);
						}
						else
						if (oid.equals(MiscObjectIdentifiers.netscapeRevocationURL))
						{
							asn1ObJect = new NetscapeRevocationURL((DERIA5String) dIn.readObject());
							buf.append(asn1ObJect);
						}
						else
						if (oid.equals(MiscObjectIdentifiers.verisignCzagExtension))
						{
							asn1ObJect = new VerisignCzagExtension((DERIA5String) dIn.readObject());
							buf.append(asn1ObJect);
						}
						else
						{
							buf.append(oid.getId());
							buf.append(" value = ").append(ASN1Dump.dumpAsString(dIn.readObject()));
						}

						buf.append(nl);
					}
					catch (Exception ex)
					{
						// If decoding fails, the OID is still listed but its value is replaced by
						// a fixed mask.
						buf.append(oid.getId());
						buf.append(" value = ").append("*****");
						buf.append(nl);
					}
				}
				else
				{
					buf.append(nl);
				}
			}
		}

		return buf.toString();
	}

	public void verify(PublicKey key) throws SignatureException
	{
		try
		{
			// Uses the Eldelor provider and rethrows every failure, including a missing algorithm
			// or a bad key, as SignatureException.
			verify(key, "Eldelor");
		}
		catch (Exception e)
		{
			throw new SignatureException(SdkHelpers.appendException(e, new StringBuilder("(EldeLor) X509CertificateObject : certificate signature verify error    ")));
		}
	}

	public void verify(PublicKey key, String sigProvider) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException, CertificateException
	{
		// The outer signatureAlgorithm must equal the one inside the TBS part; on mismatch an
		// error code is set through JCEUtil and CertificateException is thrown before any
		// signature work.
		if (!certificate.getSignatureAlgorithm().getAlgorithm().equals(certificate.getTBSCertificate().getSignature().getAlgorithm()))
		{
			JCEUtil.setErrorcode("60004");
			throw new CertificateException("(EldeLor)X509CertificateObject : Signature algorithm on Certifcate does not match TBSCert.");
		}

		Signature signature = null;

		try
		{
			// The JCA name comes from algName, keyed by the outer algorithm OID.
			signature = Signature.getInstance((String)algName.get(certificate.getSignatureAlgorithm().getAlgorithm()), sigProvider);
		}
		catch (Exception e)
		{
			// If the named provider fails for any reason, the same algorithm name is requested
			// from any installed provider.
			signature = Signature.getInstance((String)algName.get(certificate.getSignatureAlgorithm().getAlgorithm()));
		}

		signature.initVerify(key);
		signature.update(this.getTBSCertificate());
		
		if (!signature.verify(this.getSignature()))
		{
			// On a failed check the error code is set before the exception is thrown, so callers
			// reading JCEUtil see it.
			JCEUtil.setErrorcode("50008");
			throw new SignatureException("(EldeLor) X509CertificateObject : Cert' Signature Value verify error");
		}
	}
}
