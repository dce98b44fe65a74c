/*
 * Turns a byte stream into certificate or CRL objects in two steps: readObjects and readOne split
 * the input into ASN.1 sequences, and the engine methods wrap each sequence as
 * X509CertificateObject or X509CRLObject. The format is chosen from the first byte, 0x30 being the
 * DER SEQUENCE tag: DER is parsed as binary, anything else as PEM or bare Base64 text.
 * Single-object methods go through readOne, collection methods through readObjects, and every
 * failure is rethrown as CertificateException or CRLException carrying the cause's text.
 */
package eldelor.jce.provider.x509;

import com.eldelor.asn1.ASN1InputStream;
import com.eldelor.asn1.ASN1Sequence;
import com.eldelor.asn1.x509.CertificateList;
import com.eldelor.asn1.x509.X509CertificateStructure;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactorySpi;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import eldelor.jce.util.Base64;

/**
 * X.509 CertificateFactory of the provider: DER or PEM (Base64 between -----BEGIN/END----- lines, or
 * bare Base64) in, X509CertificateObject / X509CRLObject out.
 */
public class EldeLorCertificateFactory extends CertificateFactorySpi
{
	private static List readObjects(InputStream in) throws IOException
	{
		// The whole stream is buffered in memory before any format decision.
		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0)
		{
			bOut.write(buf, 0, n);
		}
		byte[] data = bOut.toByteArray();
		List list = new ArrayList();
		int i = 0;
		while (i < data.length && Character.isWhitespace((char)data[i])) i++;
		// 0x30 is the DER SEQUENCE tag, so binary input is recognised by its first significant
		// byte.
		if (i < data.length && data[i] == 0x30)
		{
			ASN1InputStream aIn = new ASN1InputStream(data);
			Object o;
			// Reads concatenated DER objects until the parser reports the end with null.
			while ((o = aIn.readObject()) != null)
			{
				list.add(ASN1Sequence.getInstance(o));
			}
			return list;
		}

		// ISO-8859-1 maps each byte to one char, so string indexes match byte offsets.
		String text = new String(data, "ISO-8859-1");
		int begin = text.indexOf("-----BEGIN");
		if (begin < 0)
		{
			// Without a BEGIN marker the whole trimmed text must be Base64 of exactly one object.
			list.add(ASN1Sequence.getInstance(new ASN1InputStream(Base64.decode(text.trim())).readObject()));
			return list;
		}
		while (begin >= 0)
		{
			// The body starts after the newline ending the BEGIN line; the label after BEGIN is
			// not checked, so any label is accepted.
			int start = text.indexOf('\n', begin);
			int end = text.indexOf("-----END", start);
			// A block lacking its newline or END marker stops the scan; blocks already decoded are
			// still returned.
			if (start < 0 || end < 0) break;
			byte[] der = Base64.decode(text.substring(start + 1, end).trim());
			list.add(ASN1Sequence.getInstance(new ASN1InputStream(der).readObject()));
			// "-----END" is 8 chars, so the next search starts past it. E.g. with "-----BEGIN
			// CERTIFICATE-----" at 0, start is 27 and the body begins at 28.
			begin = text.indexOf("-----BEGIN", end + 8);
		}
		return list;
	}

	/**
	 * DER input: reads exactly one object, so a stream of several certificates can be read by
	 * repeated calls. Other input is read to its end.
	 */
	private static Object readOne(InputStream in) throws IOException
	{
		// A one-byte pushback lets the first byte be examined and then returned, so the DER parser
		// still sees the full tag.
		PushbackInputStream pin = new PushbackInputStream(in, 1);
		int first = pin.read();
		if (first < 0)
		{
			// An empty stream yields null, which the callers turn into a "no certificate" or "no
			// CRL" error.
			return null;
		}
		pin.unread(first);
		if (first == 0x30)
		{
			// Reads only one object and leaves later bytes in the stream for the next call.
			return ASN1Sequence.getInstance(new ASN1InputStream(pin).readObject());
		}
		// Leading whitespace before DER also lands here, since the first byte is then not 0x30.
		List list = readObjects(pin);
		return list.isEmpty() ? null : list.get(0);
	}

	public Certificate engineGenerateCertificate(InputStream in) throws CertificateException
	{
		Object seq;
		try
		{
			seq = readOne(in);
		}
		catch (Exception e)
		{
			// Parse failures and structure failures are caught in separate blocks but reported the
			// same way.
			throw new CertificateException("(EldeLor) certificate parse error : " + e.toString());
		}
		if (seq == null)
		{
			throw new CertificateException("(EldeLor) no certificate in the stream");
		}
		try
		{
			return new X509CertificateObject(X509CertificateStructure.getInstance(seq));
		}
		catch (Exception e)
		{
			throw new CertificateException("(EldeLor) certificate parse error : " + e.toString());
		}
	}

	public Collection engineGenerateCertificates(InputStream in) throws CertificateException
	{
		try
		{
			// Every object must convert; one bad object fails the whole call and nothing partial
			// is returned.
			List seqs = readObjects(in);
			List certs = new ArrayList();
			for (int i = 0; i < seqs.size(); i++)
			{
				certs.add(new X509CertificateObject(X509CertificateStructure.getInstance(seqs.get(i))));
			}
			return certs;
		}
		catch (Exception e)
		{
			throw new CertificateException("(EldeLor) certificate parse error : " + e.toString());
		}
	}

	public CRL engineGenerateCRL(InputStream in) throws CRLException
	{
		Object seq;
		try
		{
			seq = readOne(in);
		}
		catch (Exception e)
		{
			throw new CRLException("(EldeLor) CRL parse error : " + e.toString());
		}
		if (seq == null)
		{
			// Mirrors engineGenerateCertificate, with CertificateList as the structure.
			throw new CRLException("(EldeLor) no CRL in the stream");
		}
		try
		{
			return new X509CRLObject(CertificateList.getInstance(seq));
		}
		catch (Exception e)
		{
			throw new CRLException("(EldeLor) CRL parse error : " + e.toString());
		}
	}

	public Collection engineGenerateCRLs(InputStream in) throws CRLException
	{
		try
		{
			// Same all-or-nothing conversion as engineGenerateCertificates.
			List seqs = readObjects(in);
			List crls = new ArrayList();
			for (int i = 0; i < seqs.size(); i++)
			{
				crls.add(new X509CRLObject(CertificateList.getInstance(seqs.get(i))));
			}
			return crls;
		}
		catch (Exception e)
		{
			throw new CRLException("(EldeLor) CRL parse error : " + e.toString());
		}
	}
}
