package crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import codec.HexUtil;

public class Md5Util {

    /** The MD5 of the text's UTF-8 bytes, as lower-case hex. */
    public static String md5(String text) {
        try {
            return HexUtil.encode(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
