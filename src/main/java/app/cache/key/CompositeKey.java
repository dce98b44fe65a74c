/*
 * Combines an inner Key2 with an int, so two keys differ when either part differs. The digest,
 * equality and hash all fold in both parts.
 */
package app.cache.key;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

import util.HashUtil;

import cache.Key2;

public final class CompositeKey implements Key2 {
    public final Key2 key;
    public final int number;

    public CompositeKey(int number, Key2 key) {
        this.number = number;
        this.key = key;
    }

    @Override
    public void updateDigest(MessageDigest md) {
        // The inner key's bytes go first, then the number as four big-endian bytes; for example,
        // number 1 appends 00 00 00 01 after the inner key's bytes.
        key.updateDigest(md);
        md.update(ByteBuffer.allocate(Integer.BYTES).putInt(number).array());
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof CompositeKey) {
            CompositeKey other = (CompositeKey) o;
            return number == other.number && key.equals(other.key);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return HashUtil.hash(key, number);
    }
}
