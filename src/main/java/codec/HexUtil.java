/*
 * Converts bytes to lower-case hex, two digits per byte, and back; text is taken as UTF-8 first.
 */
package codec;

import java.nio.charset.StandardCharsets;

/** Lower-case hex of bytes and back. */
public class HexUtil {

    public static String encode(String text) {
        return encode(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String encode(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The high nibble comes first, so byte 0x3A gives "3a"; the & 0xf masks drop the sign
            // extension of negative bytes.
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    public static byte[] decode(String hex) {
        // An odd-length input loses its last character, since length / 2 rounds down.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
