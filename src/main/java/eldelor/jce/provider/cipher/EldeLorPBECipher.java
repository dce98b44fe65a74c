package eldelor.jce.provider.cipher;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.interfaces.PBEKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.engines.DESEngine;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.generators.PKCS12ParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

import eldelor.jce.crypto.common.PBEParametersGenerator;
import eldelor.jce.crypto.digests.SHA1EldeLorDigest;
import eldelor.jce.crypto.generators.PKCS5S1ParametersGenerator;

/**
 * Password based ciphers (CBC, PKCS#5 padding). The key is a PBE key holding the password (from
 * the provider's PBE SecretKeyFactory), the salt and iteration count come with a PBEParameterSpec.
 * <ul>
 * <li>PBEWithSHA1AndDES: PKCS#5 PBES1 (PBKDF1 with SHA-1), DES key and IV from the 16 derived bytes.</li>
 * <li>PBEWithSHA1AndSEED: the same PBES1 for SEED: PBKDF1 with SHA-1 gives 20 bytes, the key is the
 * first 16, the IV the first 16 bytes of SHA-1 over the last 4 (PKCS5S1ParametersGenerator).</li>
 * <li>PBEWithSHAAnd3-KeyTripleDES-CBC: PKCS#12 key derivation with SHA-1 (RFC 7292 appendix B).</li>
 * </ul>
 */
public class EldeLorPBECipher extends EldeLorBlockCipher
{
	public static final int PKCS5S1 = 0;
	public static final int PKCS12 = 2;

	private int scheme;
	private int keySize;

	public EldeLorPBECipher(String algorithmName, BlockCipher engine, int scheme, int keySize)
	{
		super(algorithmName, engine);
		this.scheme = scheme;
		this.keySize = keySize;
	}

	protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
		throws InvalidKeyException, InvalidAlgorithmParameterException
	{
		if (!(key instanceof PBEKey))
		{
			throw new InvalidKeyException("(EldeLor) " + algorithmName + " needs a PBE key");
		}
		PBEKey pbeKey = (PBEKey)key;
		byte[] salt;
		int iterationCount;
		if (params instanceof PBEParameterSpec)
		{
			salt = ((PBEParameterSpec)params).getSalt();
			iterationCount = ((PBEParameterSpec)params).getIterationCount();
		}
		else if (params == null && pbeKey.getSalt() != null)
		{
			salt = pbeKey.getSalt();
			iterationCount = pbeKey.getIterationCount();
		}
		else
		{
			throw new InvalidAlgorithmParameterException("(EldeLor) " + algorithmName + " needs a PBEParameterSpec");
		}

		byte[][] keyAndIV = deriveKeyAndIV(scheme, pbeKey.getPassword(), salt, iterationCount, keySize, engine.getBlockSize() * 8);
		super.engineInit(opmode, new SecretKeySpec(keyAndIV[0], algorithmName), new IvParameterSpec(keyAndIV[1]), random);
	}

	/**
	 * @return { key, iv }
	 */
	private static byte[][] deriveKeyAndIV(int scheme, char[] password, byte[] salt, int iterationCount, int keySize, int ivSize)
	{
		CipherParameters derived;
		if (scheme == PKCS12)
		{
			PKCS12ParametersGenerator generator = new PKCS12ParametersGenerator(new SHA1Digest());
			generator.init(org.bouncycastle.crypto.PBEParametersGenerator.PKCS12PasswordToBytes(password), salt, iterationCount);
			derived = generator.generateDerivedParameters(keySize, ivSize);
		}
		else
		{
			// key and IV beyond the 20 derived bytes (SEED) follow the generator's NPKI rule
			PKCS5S1ParametersGenerator generator = new PKCS5S1ParametersGenerator(new SHA1EldeLorDigest());
			generator.init(PBEParametersGenerator.PKCS5PassToBytes(password), salt, iterationCount);
			derived = generator.generateDerivedParameters(keySize, ivSize);
		}
		ParametersWithIV withIV = (ParametersWithIV)derived;
		return new byte[][] { ((KeyParameter)withIV.getParameters()).getKey(), withIV.getIV() };
	}

	public static class PBEWithSHA1AndDES extends EldeLorPBECipher
	{
		public PBEWithSHA1AndDES()
		{
			super("DES", new DESEngine(), PKCS5S1, 64);
		}
	}

	public static class PBEWithSHA1AndSEED extends EldeLorPBECipher
	{
		public PBEWithSHA1AndSEED()
		{
			super("SEED", new SEEDEngine(), PKCS5S1, 128);
		}
	}

	public static class PBEWithSHAAnd3KeyTripleDES extends EldeLorPBECipher
	{
		public PBEWithSHAAnd3KeyTripleDES()
		{
			super("DESede", new DESedeEngine(), PKCS12, 192);
		}
	}
}
