package eldelor.jce.crypto.generators;

import java.security.SecureRandom;

import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.params.DSAParameterGenerationParameters;

import eldelor.jce.crypto.params.DSAParameters;

/**
 * Generates DSA domain parameters: FIPS 186-2 with SHA-1 up to 1024 bits, FIPS 186-3 with
 * SHA-256 above (q of 224 bits for 2048, 256 bits beyond). The search is BouncyCastle's.
 */
public class DSAParametersGenerator
{
	private int				size;
	private int				certainty;
	private SecureRandom	random;

	public DSAParametersGenerator()
	{
	}

	/**
	 * size is the bit length of p, certainty the prime test rounds.
	 */
	public void init(
		int				size,
		int				certainty,
		SecureRandom	random)
	{
		this.size = size;
		this.certainty = certainty;
		this.random = random;
	}

	public DSAParameters generateParameters()
	{
		org.bouncycastle.crypto.generators.DSAParametersGenerator engine;

		if (size <= 1024)
		{
			engine = new org.bouncycastle.crypto.generators.DSAParametersGenerator();
			engine.init(size, certainty, random);
		}
		else
		{
			engine = new org.bouncycastle.crypto.generators.DSAParametersGenerator(new SHA256Digest());
			engine.init(new DSAParameterGenerationParameters(size, size <= 2048 ? 224 : 256, certainty, random));
		}

		org.bouncycastle.crypto.params.DSAParameters p = engine.generateParameters();

		return new DSAParameters(p.getP(), p.getQ(), p.getG());
	}
}
