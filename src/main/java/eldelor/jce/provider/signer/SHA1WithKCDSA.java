/*
 * Provides a SHA-1 KCDSA Signature engine on top of EldeLorDSASigner by buffering every update in
 * mOut and handing the whole message to a KCDSASigner at sign or verify time. The signer gets its
 * own SHA1EldeLorDigest through setHash, so hashing happens inside signSignature and
 * verifySignature rather than in the update calls. Signatures travel as the DER encoding of a
 * KCDSASignature holding r and s, and derEncode and derDecode convert between that form and the
 * pair of BigIntegers the signer uses.
 */
package eldelor.jce.provider.signer;

import com.eldelor.KCaseLogging;
import com.eldelor.asn1.ASN1Object;
import com.eldelor.asn1.korea.KCDSASignature;
import com.eldelor.wizsign.sdk.SdkHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.SignatureException;

import eldelor.jce.crypto.digests.SHA1EldeLorDigest;
import eldelor.jce.crypto.signers.KCDSASigner;

public class SHA1WithKCDSA extends EldeLorDSASigner {
  /**
   * Holds the whole message since the last sign or verify, so memory grows with input size; it is
   * cleared by a successful engineSign or by any engineVerify.
   */
  public ByteArrayOutputStream mOut = new ByteArrayOutputStream();

  public SHA1WithKCDSA() {
    super("SHA1WithKCDSA", new SHA1EldeLorDigest(),	new KCDSASigner());
    this.signer.setHash(new SHA1EldeLorDigest());
  }

  @SuppressWarnings("deprecation")
  public BigInteger[] derDecode(byte[] encoding) throws IOException {
    BigInteger[] sig = new BigInteger[2];
    try {
      KCDSASignature kcdsaSig = KCDSASignature.getInstance(ASN1Object.fromByteArray(encoding));
      sig[0] = kcdsaSig.getR();
      sig[1] = kcdsaSig.getS();
     }
    catch (Exception e) {
       KCaseLogging.print(e);
      throw new IOException(SdkHelpers.appendException(e, new StringBuilder("(EldeLor) sigValue Decoding Error : ")));
     }
    return sig;
  }

  public byte[] derEncode(BigInteger inR, BigInteger inS) throws IOException {
    try {
      return new KCDSASignature(inR, inS).getDEREncoded(); } catch (Exception e) {
    	KCaseLogging.print(e);
      throw new IOException(SdkHelpers.appendException(e, new StringBuilder("(EldeLor) sigValue Encoding Error : ")));
     }
  }

  /**
   * The buffer is reset only after signSignature returns, so a failed sign leaves the buffered
   * message in place for the next call.
   */
  public byte[] engineSign()
    throws SignatureException
  {
    try
    {
      byte[] data = this.mOut.toByteArray();
      BigInteger[] rs = this.signer.signSignature(data);
      this.mOut.reset();

      return derEncode(rs[0], rs[1]);
    }
    catch (Exception e) {
    	KCaseLogging.print(e);
      throw new java.security.SignatureException(e.toString());
    }
  }

  public void engineUpdate(byte b)
  {
    this.mOut.write(b);
  }

  public void engineUpdate(byte[] b, int off, int len)
  {
    this.mOut.write(b, off, len);
  }

  public boolean engineVerify(byte[] sigBytes) throws SignatureException {
    // Clearing before decoding means even a malformed signature consumes the buffered message; a
    // signature that decodes but doesn't match returns false rather than throwing.
    byte[] data = this.mOut.toByteArray();
    this.mOut.reset();
    BigInteger[] rs;
    try { rs = derDecode(sigBytes); }
    catch (Exception e)
    {
    	KCaseLogging.print(e);
      throw new SignatureException("(EldeLor) error decoding signature bytes.");
    }
    boolean verified = this.signer.verifySignature(data, rs[0], rs[1]);

    this.mOut.reset();
    return verified;
  }
}
