/*
 * Computes a SHA-1 digest incrementally. update feeds one byte at a time into a 4-byte buffer, and
 * packWord turns each full buffer into a big-endian word of the schedule. processBlock runs the 80
 * rounds once 16 words are in and adds the results into h0 to h4. digest pads the message, appends
 * the bit length, writes 20 bytes at the given offset and resets, so one instance can hash
 * successive messages.
 */
package asn1;

// SHA-1 ハッシュを計算するクラス
public final class Sha1Digest {

    public int h0;
    public int h1;
    public int h2;
    public int h3;
    public int h4;
    /**
     * The total number of bytes passed to update; digest reads it before padding to get the
     * message length in bits.
     */
    public long byteCount;
    /**
     * Words 0 to 15 are filled by packWord; words 16 to 79 are expanded from them in processBlock.
     */
    public int[] messageSchedule;
    public int wordCount;
    public byte[] buffer;
    public int bufferLength;

    public Sha1Digest() {
        messageSchedule = new int[80];
        buffer = new byte[4];
        bufferLength = 0;

        reset();
    }

    private int rotateLeft(int i, int i2) {
        return (i << i2) | (i >>> (32 - i2));
    }

    private void writeInt(int i, byte[] bArr, int i2) {
        bArr[i2] = (byte) (i >>> 24);
        bArr[i2 + 1] = (byte) (i >>> 16);
        bArr[i2 + 2] = (byte) (i >>> 8);
        bArr[i2 + 3] = (byte) i;
    }

    public void processBlock() {
        for (int i = 16; i <= 79; i++) {
            messageSchedule[i] = rotateLeft((messageSchedule[i - 3] ^ messageSchedule[i - 8]) ^ (messageSchedule[i - 14] ^ messageSchedule[i - 16]), 1);
        }
        int a = h0;
        int b = h1;
        int c = h2;
        int d = h3;
        int e = h4;
        int i7 = 0;
        while (true) {
            if (i7 > 19) {
                break;
            }
            // The four groups of 20 rounds use SHA-1's choose, parity, majority and parity
            // functions, each with its standard round constant.
            int t = rotateLeft(a, 5) + ((c & b) | (~b & d)) + e + messageSchedule[i7] + 1518500249;
            int rotated = rotateLeft(b, 30);
            i7++;
            b = a;
            a = t;
            e = d;
            d = c;
            c = rotated;
        }
        int i11 = 20;
        while (true) {
            if (i11 > 39) {
                break;
            }
            int t = rotateLeft(a, 5) + (b ^ c ^ d) + e + messageSchedule[i11] + 1859775393;
            int rotated = rotateLeft(b, 30);
            i11++;
            b = a;
            a = t;
            e = d;
            d = c;
            c = rotated;
        }
        int i15 = 40;
        while (true) {
            if (i15 > 59) {
                break;
            }
            int t = rotateLeft(a, 5) + ((b & c) | (b & d) | (c & d)) + e + messageSchedule[i15] + -1894007588;
            int rotated = rotateLeft(b, 30);
            i15++;
            b = a;
            a = t;
            e = d;
            d = c;
            c = rotated;
        }
        int i19 = 60;
        while (true) {
            if (i19 > 79) {
                break;
            }
            int t = rotateLeft(a, 5) + (b ^ c ^ d) + e + messageSchedule[i19] + -899497514;
            int rotated = rotateLeft(b, 30);
            i19++;
            b = a;
            a = t;
            e = d;
            d = c;
            c = rotated;
        }
        this.h0 += a;
        this.h1 += b;
        this.h2 += c;
        this.h3 += d;
        this.h4 += e;
        // The schedule is cleared so that the next block fills from word 0 and unused words read
        // as zero during padding.
        this.wordCount = 0;
        int i23 = 0;
        while (true) {
            int[] iArr = this.messageSchedule;
            if (i23 != iArr.length) {
                iArr[i23] = 0;
                i23 = (1 << 0) + i23;
            } else {
                return;
            }
        }
    }

    public void update(byte b) {
        byte[] bArr = this.buffer;
        int i = this.bufferLength;
        this.bufferLength = i + 1;
        bArr[i] = b;
        // Every fourth byte completes a word, which is packed before the buffer is reused.
        if (this.bufferLength == bArr.length) {
            packWord(bArr, 0);
            this.bufferLength = 0;
        }
        this.byteCount = (1 << 0) + this.byteCount;
    }

    public void packWord(byte[] bArr, int i) {
        int[] iArr = this.messageSchedule;
        int i2 = this.wordCount;
        this.wordCount = i2 + 1;
        iArr[i2] = ((bArr[i] & 255) << 24) | ((bArr[i + 1] & 255) << 16) | ((bArr[i + 2] & 255) << 8) | (bArr[i + 3] & 255);
        if (this.wordCount == 16) {
            processBlock();
        }
    }

    public void reset() {
        this.byteCount = 0;
        this.bufferLength = 0;
        int i = 0;
        while (true) {
            byte[] bArr = this.buffer;
            if (i >= bArr.length) {
                break;
            }
            bArr[i] = 0;
            i = (1 << 0) + i;
        }
        // These are the standard SHA-1 initial chaining values.
        this.h0 = 1732584193;
        this.h1 = -271733879;
        this.h2 = -1732584194;
        this.h3 = 271733878;
        this.h4 = -1009589776;
        this.wordCount = 0;
        int i2 = 0;
        while (true) {
            int[] iArr = this.messageSchedule;
            if (i2 != iArr.length) {
                iArr[i2] = 0;
                i2 = (1 << 0) + i2;
            } else {
                return;
            }
        }
    }

    public int digest(byte[] bArr, int i) {
        // The length is captured before padding, because the padding bytes also go through update
        // and raise byteCount.
        long j = this.byteCount << 3;
        // 0x80 を書き込み、ワード境界まで 0 で埋める
        int b2 = -128;
        while (true) {
            update((byte) b2);
            if (this.bufferLength == 0) {
                break;
            }
            b2 = 0;
        }
        // With more than 14 words there is no room for the 64-bit length in words 14 and 15, so
        // this block is processed first and the length goes into a fresh, zeroed block.
        if (this.wordCount > 14) {
            processBlock();
        }
        this.messageSchedule[14] = (int) (j >>> 32);
        this.messageSchedule[15] = (int) (j & (~0L));
        processBlock();

        writeInt(this.h0, bArr, i);
        writeInt(this.h1, bArr, i + 4);
        writeInt(this.h2, bArr, i + 8);
        writeInt(this.h3, bArr, i + 12);
        writeInt(this.h4, bArr, i + 16);

        reset();

        // The return value is the number of digest bytes written.
        return 20;
    }
}
