/*
 * Formats a byte rate as a short per-second string, and extracts a URL-encoded media name from a
 * pipe-delimited payload.
 */
package tv.fun.children.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Locale;

public final class FormatUtils {
    private static final char HEX_UPPER[] = {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F',
    };

    private static final char HEX_LOWER[] = {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f',
    };

    public static String formatSpeed(long speed) {
        float fspeed = speed;
        char c;
        // The value is divided by 1024 at each step while it stays at or above 1024, up to T;
        // 3,500,000 becomes 3417.97 K, then 3.34 M, and is printed as "3 MB/S" because the int
        // cast drops the fraction.
        if (fspeed >= 1024) {
            c = 'K'; // KB
            fspeed /= 1024f;
        } else {
            c = 'B'; // B
        }
        if (fspeed >= 1024) {
            c = 'M'; // MB
            fspeed /= 1024f;
        }
        if (fspeed >= 1024) {
            c = 'G'; // GB
            fspeed /= 1024f;
        }
        if (fspeed >= 1024) {
            c = 'T'; // TB
            fspeed /= 1024f;
        }
        int nspeed = (int) fspeed;
        // Plain bytes take no extra B, so 500 prints as "500 B/S" and not "500 BB/S".
        if (c == 'B') {
            return String.format(Locale.getDefault(), "%d %c/S", nspeed, c);
        }
        return String.format(Locale.getDefault(), "%d %cB/S", nspeed, c);
    }

    public static String getMediaName(String payload) {
        if (payload == null) {
            return null;
        }
        // The name runs from just after "|mn=" to the next '|', so "x|mn=My%20Show|y" yields "My
        // Show".
        String key = "|mn=";
        int begIndex = payload.indexOf(key);
        if (begIndex == -1) {
            return null;
        }
        begIndex += key.length();
        int endIndex = payload.indexOf('|', begIndex);
        // An empty name as in "x|mn=|" or a name with no closing pipe as in "x|mn=abc" both give
        // null.
        if (endIndex == -1 || endIndex <= begIndex) {
            return null;
        }
        try {
            return URLDecoder.decode(payload.substring(begIndex, endIndex), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
}
