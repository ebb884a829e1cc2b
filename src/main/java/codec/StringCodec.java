/*
 * URL-encodes a text as UTF-8 for a query or form field.
 */
package codec;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** URL-encoding (UTF-8) of a text. */
public class StringCodec {

    public static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
