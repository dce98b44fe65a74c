package eldelor.jce.crypto.generators;

import java.math.BigInteger;
import java.security.SecureRandom;

import eldelor.jce.crypto.params.KCDSAParameters;

/**
 * Generates KCDSA domain parameters: a prime q (160 bits for p up to 1024 bits, 224 for 2048,
 * 256 beyond), a prime p of the requested size with p - 1 = 2qr, and g = h^(2r) mod p != 1, so g
 * has order q.
 */
public class KCDSAParametersGenerator
{
	private static final BigInteger ONE = BigInteger.valueOf(1);
	private static final BigInteger TWO = BigInteger.valueOf(2);

	private int				size;
	private int				certainty;
	private SecureRandom	random;

	public KCDSAParametersGenerator()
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

	public KCDSAParameters generateParameters()
	{
		int qBits = size <= 1024 ? 160 : (size <= 2048 ? 224 : 256);

		BigInteger q;
		do
		{
			q = new BigInteger(qBits, certainty, random);
		}
		while (q.bitLength() != qBits);

		BigInteger twoQ = q.shiftLeft(1);
		BigInteger p;
		BigInteger r;
		for (;;)
		{
			// r with its top bit set, so 2qr + 1 has exactly size bits.
			r = new BigInteger(size - qBits - 1, random).setBit(size - qBits - 2);
			p = twoQ.multiply(r).add(ONE);

			if (p.bitLength() == size && p.isProbablePrime(certainty))
			{
				break;
			}
		}

		BigInteger exp = r.shiftLeft(1);
		BigInteger g;
		BigInteger h = TWO;
		for (;;)
		{
			g = h.modPow(exp, p);
			if (!g.equals(ONE))
			{
				break;
			}
			h = h.add(ONE);
		}

		return new KCDSAParameters(p, q, g);
	}
}
