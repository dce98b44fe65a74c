/*
 * Computes a 160-bit digest over 32-bit little-endian words. processWord packs four bytes into the
 * 16-word block X and runs processBlock once it is full, and processLength puts the 64-bit bit
 * count in the last two words. doFinal runs the inherited finish(), then writes the five chaining
 * words as 20 bytes and resets. processBlock runs four rounds of 20 steps, each round with its own
 * step function and rotate amount, on a working copy of the chaining state, then adds the copy
 * back. X, xOffset and hasBuffer are the state these calls share.
 */
package eldelor.jce.crypto.digests;

public class HAS160EldeLorDigest extends GeneralEldeLorDigest {
	private static final int DIGEST_LENGTH = 20;

    private int[]     X = new int[16];
    private int[]     hasBuffer = new int[5];
    private int     xOffset;

    public HAS160EldeLorDigest()
    {
        reset();
    }
    public HAS160EldeLorDigest(
        HAS160EldeLorDigest t)
    {
        // The copy gets its own arrays, so updating one digest does not change the other's block
        // or chaining values.
        super(t);
        
        System.arraycopy(t.hasBuffer, 0, hasBuffer, 0, t.hasBuffer.length);

        System.arraycopy(t.X, 0, X, 0, t.X.length);
        xOffset = t.xOffset;
    }

    public String getAlgorithmName()
    {
        return "HAS160";
    }

    public int getDigestSize()
    {
        return DIGEST_LENGTH;
    }
    
  //StepA
    private static void FF(int[] in, int v, int w, int x, int y, int t, int r, int s)
    {
    	// Each step rotates A[v] left by s, adds a boolean function of A[w], A[x], A[y], the
    	// message value r and the round constant into A[t], then rotates A[w]; here A[w] selects
    	// A[x] or A[y] bit by bit, with no constant and a rotate of 10.
    	int s_r = ROTL(in[v], s);
    	int tmp1 = (in[w] & in[x])| (~in[w]&in[y]);
    	in[t] = s_r + tmp1 + r + in[t];
    	in[w] = ROTL(in[w],10);
    }
    //StepB
    private static void GG(int[] in, int v, int w, int x, int y, int t, int r, int s)
    {
    	// Three-way XOR, its own constant, and A[w] rotated by 17.
    	int s_r = ROTL(in[v], s);
    	int tmp1 = in[w] ^ in[x] ^ in[y];
    	in[t] = s_r + tmp1 + r + 0x5a827999 + in[t];
    	in[w] = ROTL(in[w],17);
    }
    //StepC
    private static void HH(int[] in, int v, int w, int x, int y, int t, int r, int s)
    {
    	// Mixes as A[x] XOR (A[w] OR NOT A[y]) and rotates A[w] by 25.
    	int s_r = ROTL(in[v], s);
    	int tmp1 = in[x] ^ (in[w] | ~in[y]);
    	in[t] = s_r + tmp1 + r + 0x6ed9eba1 + in[t];
    	in[w] = ROTL(in[w],25);
    }
    //StepD
    private static void II(int[] in, int v, int w, int x, int y, int t, int r, int s)
    {
    	// Same XOR function as GG but with its own constant and a rotate of 30.
    	int s_r = ROTL(in[v], s);
    	int tmp1 = in[w] ^ in[x] ^ in[y];
    	in[t] = s_r + tmp1 + r + 0x8f1bbcdc + in[t];
    	in[w] = ROTL(in[w],30);
    }
    
    // rotate int x left n bits.
    private static int ROTL(int x, int n){
		// Example: ROTL(0x80000001, 1) gives 0x00000003, as the top bit wraps to bit 0.
		return (x << n) | (x >>> (32 - n));
    }
    
    private void unpackWord(int word, byte[] out, int outOff)
    {
        // Least significant byte first: 0x04030201 is written as 01 02 03 04.
        out[outOff]   = (byte)word;
        out[outOff+1] = (byte)(word >>> 8);
        out[outOff+2] = (byte)(word >>> 16);
        out[outOff+3] = (byte)(word >>> 24);
    }

    public int doFinal(
        byte[] out,
        int outOff)
    {
        finish();

        // out needs 20 bytes from outOff; words go out in order hasBuffer[0] to hasBuffer[4].
        unpackWord(hasBuffer[0], out, outOff);
        unpackWord(hasBuffer[1], out, outOff + 4);
        unpackWord(hasBuffer[2], out, outOff + 8);
        unpackWord(hasBuffer[3], out, outOff + 12);
        unpackWord(hasBuffer[4], out, outOff + 16);

        reset();

        return DIGEST_LENGTH;
    }

    /**
     * reset the chaining variables to the IV values.
     */
    public void reset()
    {
        super.reset();

        xOffset = 0;

        hasBuffer[0] = 0x67452301;
        hasBuffer[1] = 0xefcdab89;
        hasBuffer[2] = 0x98badcfe;
        hasBuffer[3] = 0x10325476;
        hasBuffer[4] = 0xc3d2e1f0;

        for (int i = 0; i != X.length; i++)
        {
            X[i] = 0;
        }

    }

    public void processWord(
        byte[] in,
        int inOff)
    {
        // Bytes are read little-endian: 01 02 03 04 at inOff become 0x04030201.
        X[xOffset++] = (in[inOff] & 0xff) | ((in[inOff + 1] & 0xff) << 8)
            | ((in[inOff + 2] & 0xff) << 16) | ((in[inOff + 3] & 0xff) << 24);

        // After the 16th word the block is compressed, and processBlock sets xOffset back to 0.
        if (xOffset == 16)
        {
            processBlock();
        }

    }

    public void processLength(
        long bitLength)
    {
        // Words 14 and 15 hold the length, so if word 14 is already taken (xOffset 15) the block
        // is compressed first and the length goes into a fresh, zeroed block.
        if (xOffset > 14)
        {
            processBlock();
        }

        // Low 32 bits of the count go in X[14], high 32 bits in X[15]; e.g. 3 bytes give bitLength
        // 24, so X[14] = 24 and X[15] = 0.
        X[14] = (int)(bitLength & 0xffffffff);
        X[15] = (int)(bitLength >>> 32);
    }

    public void processBlock()
    {
    	int[] A = new int[5];
    	// Steps work on a copy so the chaining values stay intact until the additions at the end.
    	System.arraycopy(this.hasBuffer, 0, A, 0, 5);
    	
    	// In each group of five steps the first takes the XOR of four message words and the next
    	// four take single words; the index arguments shift by one each step, so every register
    	// becomes the target in turn.
    	FF(A,0,1,2,3,4, X[ 8]^X[ 9]^X[10]^X[11],  5);
    	FF(A,4,0,1,2,3, X[ 0]          , 11);
    	FF(A,3,4,0,1,2, X[ 1]          ,  7);
    	FF(A,2,3,4,0,1, X[ 2]          , 15);
    	FF(A,1,2,3,4,0, X[ 3]          ,  6);

    	FF(A,0,1,2,3,4, X[12]^X[13]^X[14]^X[15], 13);
    	FF(A,4,0,1,2,3, X[ 4]          ,  8);
    	FF(A,3,4,0,1,2, X[ 5]          , 14);
    	FF(A,2,3,4,0,1, X[ 6]          ,  7);
    	FF(A,1,2,3,4,0, X[ 7]          , 12);

    	FF(A,0,1,2,3,4, X[ 0]^X[ 1]^X[ 2]^X[ 3],  9);
    	FF(A,4,0,1,2,3, X[ 8]          , 11);
    	FF(A,3,4,0,1,2, X[ 9]          ,  8);
    	FF(A,2,3,4,0,1, X[10]          , 15);
    	FF(A,1,2,3,4,0, X[11]          ,  6);
    	
    	FF(A,0,1,2,3,4, X[ 4]^X[ 5]^X[ 6]^X[ 7], 12);
    	FF(A,4,0,1,2,3, X[12]          ,  9);
    	FF(A,3,4,0,1,2, X[13]          , 14);
    	FF(A,2,3,4,0,1, X[14]          ,  5);
    	FF(A,1,2,3,4,0, X[15]          , 13);
    	
    //******************************************************************
    	
    	GG(A,0,1,2,3,4, X[11]^X[14]^X[ 1]^X[ 4],  5);
    	GG(A,4,0,1,2,3, X[ 3]          , 11);
    	GG(A,3,4,0,1,2, X[ 6]          ,  7);
    	GG(A,2,3,4,0,1, X[ 9]          , 15);
    	GG(A,1,2,3,4,0, X[12]          ,  6);
    	
    	GG(A,0,1,2,3,4, X[ 7]^X[10]^X[13]^X[ 0], 13);
    	GG(A,4,0,1,2,3, X[15]          ,  8);
    	GG(A,3,4,0,1,2, X[ 2]          , 14);
    	GG(A,2,3,4,0,1, X[ 5]          ,  7);
    	GG(A,1,2,3,4,0, X[ 8]          , 12);
    	
    	GG(A,0,1,2,3,4, X[ 3]^X[ 6]^X[ 9]^X[12],  9);
    	GG(A,4,0,1,2,3, X[11]          , 11);
    	GG(A,3,4,0,1,2, X[14]          ,  8);
    	GG(A,2,3,4,0,1, X[ 1]          , 15);
    	GG(A,1,2,3,4,0, X[ 4]          ,  6);
    	
    	GG(A,0,1,2,3,4, X[15]^X[ 2]^X[ 5]^X[ 8], 12);
    	GG(A,4,0,1,2,3, X[ 7]          ,  9);
    	GG(A,3,4,0,1,2, X[10]          , 14);
    	GG(A,2,3,4,0,1, X[13]          ,  5);
    	GG(A,1,2,3,4,0, X[ 0]          , 13);
    	
    //******************************************************************
    	
    	HH(A,0,1,2,3,4, X[ 4]^X[13]^X[ 6]^X[15],  5);
    	HH(A,4,0,1,2,3, X[12]          , 11);
    	HH(A,3,4,0,1,2, X[ 5]          ,  7);
    	HH(A,2,3,4,0,1, X[14]          , 15);
    	HH(A,1,2,3,4,0, X[ 7]          ,  6);
    	
    	HH(A,0,1,2,3,4, X[ 8]^X[ 1]^X[10]^X[ 3], 13);
    	HH(A,4,0,1,2,3, X[ 0]          ,  8);
    	HH(A,3,4,0,1,2, X[ 9]          , 14);
    	HH(A,2,3,4,0,1, X[ 2]          ,  7);
    	HH(A,1,2,3,4,0, X[11]          , 12);
    	
    	HH(A,0,1,2,3,4, X[12]^X[ 5]^X[14]^X[ 7],  9);
    	HH(A,4,0,1,2,3, X[ 4]          , 11);
    	HH(A,3,4,0,1,2, X[13]          ,  8);
    	HH(A,2,3,4,0,1, X[ 6]          , 15);
    	HH(A,1,2,3,4,0, X[15]          ,  6);
    	
    	HH(A,0,1,2,3,4, X[ 0]^X[ 9]^X[ 2]^X[11], 12);
    	HH(A,4,0,1,2,3, X[ 8]          ,  9);
    	HH(A,3,4,0,1,2, X[ 1]          , 14);
    	HH(A,2,3,4,0,1, X[10]          ,  5);
    	HH(A,1,2,3,4,0, X[ 3]          , 13);
    	
    //******************************************************************
    	
    	II(A,0,1,2,3,4, X[15]^X[10]^X[ 5]^X[ 0],  5);
    	II(A,4,0,1,2,3, X[ 7]          , 11);
    	II(A,3,4,0,1,2, X[ 2]          ,  7);
    	II(A,2,3,4,0,1, X[13]          , 15);
    	II(A,1,2,3,4,0, X[ 8]          ,  6);
    	
    	II(A,0,1,2,3,4, X[11]^X[ 6]^X[ 1]^X[12], 13);
    	II(A,4,0,1,2,3, X[ 3]          ,  8);
    	II(A,3,4,0,1,2, X[14]          , 14);
    	II(A,2,3,4,0,1, X[ 9]          ,  7);
    	II(A,1,2,3,4,0, X[ 4]          , 12);
    	
    	II(A,0,1,2,3,4, X[ 7]^X[ 2]^X[13]^X[ 8],  9);
    	II(A,4,0,1,2,3, X[15]          , 11);
    	II(A,3,4,0,1,2, X[10]          ,  8);
    	II(A,2,3,4,0,1, X[ 5]          , 15);
    	II(A,1,2,3,4,0, X[ 0]          ,  6);
    	
    	II(A,0,1,2,3,4, X[ 3]^X[14]^X[ 9]^X[ 4], 12);
    	II(A,4,0,1,2,3, X[11]          ,  9);
    	II(A,3,4,0,1,2, X[ 6]          , 14);
    	II(A,2,3,4,0,1, X[ 1]          ,  5);
    	II(A,1,2,3,4,0, X[12]          , 13);
    	
    	// Adding the working values to the previous chaining values, mod 2^32, gives the new
    	// state.
    	this.hasBuffer[0] += A[0];
    	this.hasBuffer[1] += A[1];
    	this.hasBuffer[2] += A[2];
    	this.hasBuffer[3] += A[3];
    	this.hasBuffer[4] += A[4];

        // Clearing X lets processLength write only words 14 and 15 and rely on the other words
        // being zero unless written again.
        xOffset = 0;
        for (int i = 0; i != X.length; i++)
        {
            X[i] = 0;
        }
    }
  
}
