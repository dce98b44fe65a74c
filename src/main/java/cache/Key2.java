package cache;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/** A cache key that writes its identity into a digest. */
public interface Key2 {
    Charset CHARSET = Charset.forName("UTF-8");

    void updateDigest(MessageDigest messageDigest);
}
