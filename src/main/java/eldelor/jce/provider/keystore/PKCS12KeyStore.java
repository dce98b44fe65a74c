/*
 * Key store SPI that hands storage, the file format and most queries to the platform's "PKCS12"
 * KeyStore. That delegate is created lazily by store() or anew by engineLoad. Keys and
 * certificates leaving the store pass through toEldelor, which re-parses their encodings into the
 * provider's classes and returns the original object if that fails. Key entries set without a key
 * password wait in pending and are written into the delegate only by engineStore, under the
 * password given there. The store password from engineLoad serves as the default for reading keys.
 */
package eldelor.jce.provider.keystore;

import com.eldelor.asn1.ASN1Object;
import com.eldelor.asn1.pkcs.PrivateKeyInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Date;
import java.util.Enumeration;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.PBEParametersGenerator;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.generators.PKCS12ParametersGenerator;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;

import eldelor.jce.provider.keyfactory.EldeLorKeyFactory;
import eldelor.jce.provider.x509.EldeLorCertificateFactory;

/**
 * PKCS#12 (.pfx/.p12) key store. The file format (MAC, PBE of bags) is handled by the platform's
 * PKCS12 KeyStore; keys and certificates read from it are turned into the provider's classes
 * (EldeLor keys by OID, X509CertificateObject).
 */
public class PKCS12KeyStore extends KeyStoreSpi
{
	/**
	 * The delegate; null until store() or engineLoad creates it.
	 */
	private KeyStore store;
	/** store password given to engineLoad */
	private char[] password;
	/** key entries set without a key password, by alias: written by engineStore with the store password */
	private final java.util.Map<String, Object[]> pending = new java.util.LinkedHashMap<String, Object[]>();

	public PKCS12KeyStore()
	{
	}

	/**
	 * PKCS#12 PBE (RFC 7292 appendix B key derivation with SHA-1) with SEED-CBC: decrypts an
	 * encrypted PrivateKeyInfo whose algorithm is the KISA temporary OID.
	 */
	public static byte[] decryptData(byte[] salt, int iterationCount, byte[] data, char[] password) throws IOException
	{
		// Password, salt and iteration count feed the SHA-1 PKCS#12 generator. The password is
		// first turned into PKCS#12 bytes (big-endian UTF-16 with a trailing zero).
		PKCS12ParametersGenerator generator = new PKCS12ParametersGenerator(new SHA1Digest());
		generator.init(PBEParametersGenerator.PKCS12PasswordToBytes(password), salt, iterationCount);

		PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new SEEDEngine()));
		// Asks for a 128-bit SEED key and a 128-bit IV for CBC; false selects decryption.
		cipher.init(false, generator.generateDerivedParameters(128, 128));

		// getOutputSize gives an upper bound; the copy below trims the array to the bytes actually
		// produced once the padding is removed.
		byte[] out = new byte[cipher.getOutputSize(data.length)];
		try
		{
			int len = cipher.processBytes(data, 0, data.length, out, 0);
			// doFinal checks and strips the block padding. A failed check, as with a wrong
			// password or altered data, raises InvalidCipherTextException, which is rethrown as
			// IOException.
			len += cipher.doFinal(out, len);
			byte[] result = new byte[len];
			System.arraycopy(out, 0, result, 0, len);
			return result;
		}
		catch (InvalidCipherTextException e)
		{
			throw new IOException("(EldeLor) PKCS12 decrypt error : " + e.getMessage());
		}
	}

	private KeyStore store()
	{
		if (store == null)
		{
			try
			{
				// load(null, null) sets up an empty store, so entries can be added without reading
				// a file. Failures become unchecked because callers of store() declare nothing for
				// them.
				store = KeyStore.getInstance("PKCS12");
				store.load(null, null);
			}
			catch (Exception e)
			{
				throw new IllegalStateException("(EldeLor) PKCS12 key store not available : " + e.toString());
			}
		}
		return store;
	}

	private static Certificate toEldelor(Certificate cert)
	{
		// Null passes straight through, so lookups of missing aliases still return null.
		if (cert == null) return null;
		try
		{
			// Re-parses the DER encoding with the provider's certificate factory; any failure
			// returns the platform certificate unchanged.
			return new EldeLorCertificateFactory().engineGenerateCertificate(new ByteArrayInputStream(cert.getEncoded()));
		}
		catch (Exception e)
		{
			return cert;
		}
	}

	private static Key toEldelor(Key key)
	{
		// Public and secret keys pass through unchanged; only private keys are rebuilt from their
		// PKCS#8 encoding.
		if (!(key instanceof PrivateKey)) return key;
		try
		{
			return EldeLorKeyFactory.makePrivateKeyFromPrivateKeyInfo(
				PrivateKeyInfo.getInstance(ASN1Object.fromByteArray(key.getEncoded())));
		}
		catch (Exception e)
		{
			return key;
		}
	}

	/**
	 * @return the private key of the first key entry (null if none)
	 */
	public PrivateKey getPrivateKeyForEldelor() throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException
	{
		// Aliases come in the delegate's order, which decides which key entry counts as first.
		Enumeration e = store().aliases();
		while (e.hasMoreElements())
		{
			String alias = (String)e.nextElement();
			if (store().isKeyEntry(alias))
			{
				// Passes the password saved by engineLoad, so the key must be protected by the
				// store password.
				return (PrivateKey)engineGetKey(alias, password);
			}
		}
		return null;
	}

	/**
	 * @return the certificate chain of the first key entry, or every certificate if there is none
	 */
	public Certificate[] getCertificatesChainForEldelor() throws KeyStoreException
	{
		// The first key entry with a chain returns at once. Until then each alias's certificate is
		// collected, so the list returned at the end holds every certificate only when no key
		// entry has a chain.
		Enumeration e = store().aliases();
		java.util.List all = new java.util.ArrayList();
		while (e.hasMoreElements())
		{
			String alias = (String)e.nextElement();
			if (store().isKeyEntry(alias))
			{
				Certificate[] chain = engineGetCertificateChain(alias);
				if (chain != null) return chain;
			}
			Certificate c = engineGetCertificate(alias);
			if (c != null) all.add(c);
		}
		return (Certificate[])all.toArray(new Certificate[all.size()]);
	}

	public Key engineGetKey(String alias, char[] password) throws NoSuchAlgorithmException, UnrecoverableKeyException
	{
		try
		{
			// A null key password falls back to the store password from engineLoad. A private key
			// is converted to the provider's class when its encoding parses.
			return toEldelor(store().getKey(alias, password != null ? password : this.password));
		}
		catch (KeyStoreException e)
		{
			// The SPI can only declare UnrecoverableKeyException here, so a KeyStoreException is
			// reported as one.
			throw new UnrecoverableKeyException(e.toString());
		}
	}

	public Certificate[] engineGetCertificateChain(String alias)
	{
		try
		{
			Certificate[] chain = store().getCertificateChain(alias);
			if (chain == null) return null;
			// Each certificate is converted on its own, so one that fails to parse stays a
			// platform object while the rest become provider objects.
			Certificate[] out = new Certificate[chain.length];
			for (int i = 0; i < chain.length; i++)
			{
				out[i] = toEldelor(chain[i]);
			}
			return out;
		}
		catch (KeyStoreException e)
		{
			return null;
		}
	}

	public Certificate engineGetCertificate(String alias)
	{
		try
		{
			return toEldelor(store().getCertificate(alias));
		}
		catch (KeyStoreException e)
		{
			return null;
		}
	}

	public Date engineGetCreationDate(String alias)
	{
		try
		{
			return store().getCreationDate(alias);
		}
		catch (KeyStoreException e)
		{
			return null;
		}
	}

	/**
	 * A null key password means the store password (given to engineStore) protects the key.
	 */
	public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException
	{
		// The entry is recorded first and removed once the delegate accepts it. With a null
		// password it waits for engineStore and is not yet listed by engineAliases or
		// engineContainsAlias. If the delegate throws, the entry stays pending and will be written
		// later with the store password.
		pending.put(alias, new Object[] { alias, key, password, chain });
		if (password != null)
		{
			store().setKeyEntry(alias, key, password, chain);
			pending.remove(alias);
		}
	}

	public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException
	{
		// Already-protected key bytes go straight to the delegate; the pending list does not
		// apply.
		store().setKeyEntry(alias, key, chain);
	}

	public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException
	{
		store().setCertificateEntry(alias, cert);
	}

	public void engineDeleteEntry(String alias) throws KeyStoreException
	{
		store().deleteEntry(alias);
	}

	public Enumeration engineAliases()
	{
		try
		{
			return store().aliases();
		}
		catch (KeyStoreException e)
		{
			// On failure the caller sees an empty enumeration instead of an exception.
			return new java.util.Vector().elements();
		}
	}

	public boolean engineContainsAlias(String alias)
	{
		try
		{
			return store().containsAlias(alias);
		}
		catch (KeyStoreException e)
		{
			return false;
		}
	}

	public int engineSize()
	{
		try
		{
			return store().size();
		}
		catch (KeyStoreException e)
		{
			return 0;
		}
	}

	public boolean engineIsKeyEntry(String alias)
	{
		try
		{
			return store().isKeyEntry(alias);
		}
		catch (KeyStoreException e)
		{
			return false;
		}
	}

	public boolean engineIsCertificateEntry(String alias)
	{
		try
		{
			return store().isCertificateEntry(alias);
		}
		catch (KeyStoreException e)
		{
			return false;
		}
	}

	public String engineGetCertificateAlias(Certificate cert)
	{
		try
		{
			return store().getCertificateAlias(cert);
		}
		catch (KeyStoreException e)
		{
			return null;
		}
	}

	public void engineStore(OutputStream stream, char[] password) throws IOException, NoSuchAlgorithmException, CertificateException
	{
		try
		{
			// Pending entries are written first, under this call's password, so they are in the
			// delegate before it is serialised. Clearing the list afterwards stops a second store
			// from writing them again.
			for (Object[] entry : pending.values())
			{
				store().setKeyEntry((String)entry[0], (Key)entry[1], password, (Certificate[])entry[3]);
			}
			pending.clear();
			store().store(stream, password);
		}
		catch (KeyStoreException e)
		{
			throw new IOException("(EldeLor) PKCS12 store error : " + e.toString());
		}
	}

	public void engineLoad(InputStream stream, char[] password) throws IOException, NoSuchAlgorithmException, CertificateException
	{
		try
		{
			// A fresh delegate replaces any earlier one and drops its entries; the pending list is
			// left as it is.
			store = KeyStore.getInstance("PKCS12");
		}
		catch (KeyStoreException e)
		{
			throw new IOException("(EldeLor) PKCS12 key store not available : " + e.toString());
		}
		// Kept as the default key password for engineGetKey and getPrivateKeyForEldelor.
		this.password = password;
		// A null stream gives an empty store, as KeyStore.load defines.
		store.load(stream, password);
	}
}
