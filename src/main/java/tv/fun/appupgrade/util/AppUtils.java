/*
 * Static helpers for the upgrade code. They read this package's version from PackageManager,
 * check, rename and delete files, compare a file's MD5 with an expected hex string, and format the
 * eth0 hardware address. The methods hold no state and do not call each other, except that the two
 * version getters share one lookup and deleteFile reuses fileExists. Package lookup, hashing and
 * the MAC lookup log any exception and return 0, null or false instead of throwing.
 */
package tv.fun.appupgrade.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.NetworkInterface;
import java.security.MessageDigest;

public class AppUtils {

    private static final String TAG = "AppUtils";

    /**
     * 0 doubles as "unknown" when the package info can't be read.
     */
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? null : info.versionName;
    }

    /**
     * Looks up the app's own package with flags 0; any exception is logged and becomes null, which
     * both getters map to their default.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            Log.e(TAG, "getPackageInfo error:" + e.getMessage());
            return null;
        }
    }

    /**
     * A null or empty path counts as absent without touching the file system.
     */
    public static boolean fileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * Returns File.renameTo's result, so an ordinary failure shows up as false rather than an
     * exception.
     */
    public static boolean renameFile(String from, String to) {
        return new File(from).renameTo(new File(to));
    }

    /**
     * The result of delete is ignored, and a missing or empty path does nothing.
     */
    public static void deleteFile(String path) {
        if (fileExists(path)) {
            new File(path).delete();
        }
    }

    /**
     * A package with no md5 given (a recommended app) is not checked.
     */
    public static boolean checkMd5(String md5, String path) {
        // TextUtils.isEmpty also treats null as empty, so the path is not even opened in this
        // case.
        if (TextUtils.isEmpty(md5)) {
            return true;
        }
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(path);
            // Reading in 8 KB chunks keeps memory flat however large the package is.
            byte[] buffer = new byte[1024 * 8];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // Each byte is masked to 0..255 and written as two lowercase hex digits, e.g. byte
                // -1 becomes "ff"; the 16-byte digest gives 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            Log.d(TAG, "checkMd5 expect:" + md5 + " file:" + sb);
            // The comparison ignores case, so an uppercase expected hash still matches.
            return md5.equalsIgnoreCase(sb.toString());
        } catch (Exception e) {
            Log.e(TAG, "checkMd5 error:" + e.getMessage());
            // A missing file or read error counts as a mismatch.
            return false;
        } finally {
            // A failure to close is only logged and does not change the result already returned.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                Log.e(TAG, "checkMd5 close error:" + e.getMessage());
            }
        }
    }

    /**
     * The wired (eth0) MAC address as aa:bb:cc:dd:ee:ff, or null.
     */
    public static String getMacAddress() {
        try {
            NetworkInterface eth = NetworkInterface.getByName("eth0");
            byte[] mac = eth == null ? null : eth.getHardwareAddress();
            // Covers both a device without eth0 and an interface with no hardware address.
            if (mac == null) {
                return null;
            }
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < mac.length; i++) {
                // The separator goes before every byte but the first; six bytes give 17
                // characters, e.g. "00:1a:2b:3c:4d:5e".
                sb.append(i == 0 ? "" : ":").append(String.format("%02x", mac[i] & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            Log.e(TAG, "getMacAddress error:" + e.getMessage());
            return null;
        }
    }
}
