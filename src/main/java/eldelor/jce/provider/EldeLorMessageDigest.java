/*
 * Bridges the provider's own digest engines to java.security.MessageDigest by forwarding each JCA
 * call to the wrapped EldeLorDigest, with each nested subclass binding one concrete engine. Data
 * goes through update or engineUpdate into the engine, and engineDigest finalizes it into a
 * freshly sized array. Failures in finalization and in update(byte[]) are logged through
 * KCaseLogging, recorded in JCEUtil's error code when none is set yet, and rethrown as
 * IllegalArgumentException. Cloning gives the copy its own engine instance, so the two objects do
 * not share one.
 */
package eldelor.jce.provider;

import com.eldelor.KCaseLogging;

import java.security.MessageDigest;

import eldelor.jce.crypto.common.EldeLorDigest;
import eldelor.jce.crypto.digests.HAS160EldeLorDigest;
import eldelor.jce.crypto.digests.MD2EldeLorDigest;
import eldelor.jce.crypto.digests.MD5EldeLorDigest;
import eldelor.jce.crypto.digests.RIPEMD160EldeLorDigest;
import eldelor.jce.crypto.digests.SHA1EldeLorDigest;
import eldelor.jce.crypto.digests.SHA224EldeLorDigest;
import eldelor.jce.crypto.digests.SHA256EldeLorDigest;
import eldelor.jce.crypto.digests.SHA384EldeLorDigest;
import eldelor.jce.crypto.digests.SHA512EldeLorDigest;
import eldelor.jce.util.JCEUtil;

/**
 * Adapts a EldeLorDigest to the JCA MessageDigest API. The algorithm name reported to MessageDigest
 * is taken from the wrapped digest.
 */
public class EldeLorMessageDigest extends MessageDigest
{
    /**
     * Not final because each subclass clone replaces it with a new engine; every method
     * dereferences it.
     */
    public EldeLorDigest digest;

    public EldeLorMessageDigest(EldeLorDigest digest)
    {
        // The algorithm name comes from the engine, so a null engine fails here with
        // NullPointerException before the field is assigned.
        super(digest.getAlgorithmName());
        this.digest = digest;
    }

    public byte[] engineDigest()
    {
    	byte[] digestBytes = null;
    	
        try
        {
            // The buffer is sized by the engine, so an engine reporting 32 bytes yields a 32-byte
            // array filled from offset 0.
            digestBytes = new byte[digest.getDigestSize()];
    	    digest.doFinal(digestBytes, 0);
        }
        catch(Exception e)
        {
        	KCaseLogging.print(e);
    	    // The code 30017 is set only when no earlier code is recorded, so the first cause is
    	    // kept; every failure path throws, so this method never returns null.
    	    if( JCEUtil.getErrorcode() == 0 ) JCEUtil.setErrorcode("30017");
            throw new IllegalArgumentException("(EldeLor) EldeLorMessageDigest's digest process error, algoirithm : " + digest.getAlgorithmName() + "    " + e.toString());
        }
        
        return digestBytes;
    }

    public void engineReset()
    {
        digest.reset();
    }

    public void engineUpdate(byte b)
    {
        digest.update(b);
    }

    /**
     * No logging or error-code wrapping happens here; the inherited MessageDigest.update(byte[],
     * int, int) checks bounds and then calls this directly.
     */
    public void engineUpdate(byte[] b, int off, int len)
    {
        digest.update(b, off, len);
    }
    
    public void update(byte[] input)
    {
        try 
        {
	        // A null array is given code 20007 and thrown; the catch below keeps that code because
	        // it is no longer 0, and wraps the message in a second IllegalArgumentException.
	        if(input == null) 
	        { 
	        	JCEUtil.setErrorcode("20007");
	        	throw new IllegalArgumentException("(EldeLor) EldeLorMessageDigest's input is null"); 
	        }
	
	        engineUpdate(input, 0, input.length);
        }
        catch(Exception e)
        {    
        	KCaseLogging.print(e);
        	if( JCEUtil.getErrorcode() == 0 ) JCEUtil.setErrorcode("30016");
    	    throw new IllegalArgumentException("(EldeLor) EldeLorMessageDigest's update process error, algoirithm : " + digest.getAlgorithmName() + "    " + e.toString());
        }
    }
    
    /**
     * Implementing Cloneable is what lets MessageDigest.clone succeed; the base class does not
     * implement it, so cloning a plain EldeLorMessageDigest throws CloneNotSupportedException.
     */
    static public class HAS160 extends EldeLorMessageDigest implements Cloneable 
    {
        public HAS160()
        {
            super(new HAS160EldeLorDigest());
        }

        public Object clone() throws CloneNotSupportedException
        {
            // super.clone() makes a shallow copy whose digest field still points at this object's
            // engine, so the next line must replace it.
            HAS160 d = (HAS160)super.clone();
            // The new engine is built from the current one through its copy constructor, so the
            // clone no longer shares an engine instance with this object.
            d.digest = new HAS160EldeLorDigest((HAS160EldeLorDigest)digest);
            return d;
        }
    }
    
    static public class MD2 extends EldeLorMessageDigest implements Cloneable {
        public MD2() {
            super(new MD2EldeLorDigest());
        }

        public Object clone() throws CloneNotSupportedException {
            MD2 d = (MD2)super.clone();
            d.digest = new MD2EldeLorDigest((MD2EldeLorDigest)digest);
            return d;
        }        
    }  
    
    static public class MD5 extends EldeLorMessageDigest implements Cloneable {
        public MD5() {
            super(new MD5EldeLorDigest());
        }
	
        public Object clone() throws CloneNotSupportedException {
            MD5 d = (MD5)super.clone();
            d.digest = new MD5EldeLorDigest((MD5EldeLorDigest)digest);
            return d;
        }
    }
    
    static public class RIPEMD160 extends EldeLorMessageDigest implements Cloneable {
		public RIPEMD160(){
			super(new RIPEMD160EldeLorDigest());
		}
	
		public Object clone() throws CloneNotSupportedException {
			RIPEMD160 d = (RIPEMD160)super.clone();
			d.digest = new RIPEMD160EldeLorDigest((RIPEMD160EldeLorDigest)digest);
			return d;
		}    
    }
    
    static public class SHA1  extends EldeLorMessageDigest implements Cloneable 
    {
        public SHA1()
        {
            super(new SHA1EldeLorDigest());
        }

        public Object clone() throws CloneNotSupportedException
        {
            SHA1 d = (SHA1)super.clone();
            d.digest = new SHA1EldeLorDigest((SHA1EldeLorDigest)digest);
            return d;
       }
    }
    
    static public class SHA224  extends EldeLorMessageDigest implements Cloneable 
    {
        public SHA224()
        {
            super(new SHA224EldeLorDigest());
        }

        public Object clone() throws CloneNotSupportedException
        {
        	SHA224 d = (SHA224)super.clone();
            d.digest = new SHA224EldeLorDigest((SHA224EldeLorDigest)digest);
            return d;
        }
    }
    
    static public class SHA256 extends EldeLorMessageDigest implements Cloneable 
    {
        public SHA256()
        {
            super(new SHA256EldeLorDigest());
        }
    
        public Object clone() throws CloneNotSupportedException
        {
            SHA256 d = (SHA256)super.clone();
            d.digest = new SHA256EldeLorDigest((SHA256EldeLorDigest)digest);
            return d;
        }
    }
    
    static public class SHA384 extends EldeLorMessageDigest implements Cloneable 
    {
        public SHA384()
        {
            super(new SHA384EldeLorDigest());
        }

        public Object clone() throws CloneNotSupportedException
        {
            SHA384 d = (SHA384)super.clone();
            d.digest = new SHA384EldeLorDigest((SHA384EldeLorDigest)digest); 
            return d;
        }
    }
    
    static public class SHA512 extends EldeLorMessageDigest implements Cloneable 
    {
        public SHA512()
        {
            super(new SHA512EldeLorDigest());
        }

        public Object clone() throws CloneNotSupportedException
        {
            SHA512 d = (SHA512) super.clone();
            // The cast always matches, because the constructor is the only place that installs an
            // engine in this subclass.
            d.digest = new SHA512EldeLorDigest((SHA512EldeLorDigest)digest);
            return d;
        }
    }
}
