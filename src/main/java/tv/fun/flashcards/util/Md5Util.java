/*
 * Hashes a string's UTF-8 bytes with MessageDigest and spells the 16-byte result as 32 hex digits;
 * getMd5 just forwards to md5.
 */
package tv.fun.flashcards.util;

import java.security.MessageDigest;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

/**
 * MD5 digest of a string's UTF-8 bytes as 32 lower-case hex digits.
 */
public class Md5Util {

    public static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff reads the byte as 0..255, so -1 gives "ff", and %02x pads 10
                // to "0a".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            // Any failure, including a null text, is printed and answered with an empty string
            // instead of thrown.
            return "";
        }
    }

    public static String getMd5(String text) {
        return md5(text);
    }
}
