/*
 * Binds each JCA signature name to a concrete digest and engine. Every nested class has a public
 * no-arg constructor, as the provider framework needs, and builds new digest and engine objects,
 * so two signature instances do not share them. PKCS#1 v1.5 classes wrap the raw RSACipherEngine
 * in PKCS1Encoding, the PSS classes hand the raw engine and a digest to EldeLorPSSSigner, and the
 * DSA class pairs a digest with DSASigner.
 */
package eldelor.jce.provider.signer;

import eldelor.jce.crypto.digests.MD2EldeLorDigest;
import eldelor.jce.crypto.digests.MD5EldeLorDigest;
import eldelor.jce.crypto.digests.SHA1EldeLorDigest;
import eldelor.jce.crypto.digests.SHA256EldeLorDigest;
import eldelor.jce.crypto.signers.DSASigner;
import eldelor.jce.rsa.encodings.PKCS1Encoding;
import eldelor.jce.rsa.engines.RSACipherEngine;

/**
 * The provider's concrete RSA (PKCS#1 v1.5 and PSS) and DSA signature classes: each fixes the digest
 * and the engine of EldeLorRSASignature / EldeLorPSSSigner / EldeLorDSASigner.
 */
public class RSASignatures
{
	public static class MD2WithRSA extends EldeLorRSASignature
	{
		public MD2WithRSA()
		{
			// Arguments are the algorithm name, the digest of the message, then the padded RSA
			// engine.
			super("MD2WithRSA", new MD2EldeLorDigest(), new PKCS1Encoding(new RSACipherEngine()));
		}
	}

	public static class MD5WithRSA extends EldeLorRSASignature
	{
		public MD5WithRSA()
		{
			super("MD5WithRSA", new MD5EldeLorDigest(), new PKCS1Encoding(new RSACipherEngine()));
		}
	}

	public static class SHA1WithRSA extends EldeLorRSASignature
	{
		public SHA1WithRSA()
		{
			super("SHA1WithRSA", new SHA1EldeLorDigest(), new PKCS1Encoding(new RSACipherEngine()));
		}
	}

	public static class SHA256WithRSA extends EldeLorRSASignature
	{
		public SHA256WithRSA()
		{
			super("SHA256WithRSA", new SHA256EldeLorDigest(), new PKCS1Encoding(new RSACipherEngine()));
		}
	}

	public static class SHA1WithRSAPSS extends EldeLorPSSSigner
	{
		public SHA1WithRSAPSS()
		{
			// EldeLorPSSSigner takes the raw engine before the digest, the reverse of the PKCS#1
			// order.
			super("SHA1WithRSAAndMGF1", new RSACipherEngine(), new SHA1EldeLorDigest());
		}
	}

	public static class SHA256WithRSAPSS extends EldeLorPSSSigner
	{
		public SHA256WithRSAPSS()
		{
			super("SHA256WithRSAAndMGF1", new RSACipherEngine(), new SHA256EldeLorDigest());
		}
	}

	public static class SHA1WithDSA extends EldeLorDSASigner
	{
		public SHA1WithDSA()
		{
			// The DSA superclass takes the name, the digest, then the DSASigner that signs the
			// digest.
			super("SHA1WithDSA", new SHA1EldeLorDigest(), new DSASigner());
		}
	}
}
